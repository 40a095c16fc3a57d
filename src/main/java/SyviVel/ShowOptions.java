package SyviVel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Show a set of Checkboxes (often radio buttons of one CheckboxGroup) with OK and Cancel.
 *
 * The dialog is modal, so the constructor returns after OK, Cancel or the close box.
 * The caller reads the chosen boxes from its own Checkboxes; cancelled() tells if it was
 * not OK.
 */

public class ShowOptions extends Dialog implements ActionListener {

  Button okB = new Button("  OK  ");
  Button cancelB = new Button("Cancel");
  boolean WasCancelled = true;        // until OK is pressed

  public ShowOptions(Frame frame, Checkbox[] boxes, String title)
  {
    super(frame, title, true);

    Panel bp = new Panel();
    bp.setLayout(new GridLayout(boxes.length, 1));
    for (int i = 0; i < boxes.length; i++)
      bp.add(boxes[i]);
    setLayout(new BorderLayout());
    add(bp, "Center");

    Panel p1 = new Panel();
    okB.addActionListener(this);
    okB.addKeyListener(new MakeEnterDoAction());
    p1.add(okB);
    cancelB.addActionListener(this);
    cancelB.addKeyListener(new MakeEnterDoAction());
    p1.add(cancelB);
    add(p1, "South");

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
      }
    });

    pack();

    // center over the frame
    Dimension sz = frame.getSize();
    Dimension d1 = getSize();
    Point loc = frame.getLocation();
    setLocation(loc.x + Math.max(0, (sz.width-d1.width)/2),
		loc.y + Math.max(0, (sz.height-d1.height)/2));

    // A modal setVisible blocks until the dialog is closed.
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okB)
      WasCancelled = false;
    setVisible(false);
    dispose();
  }

  public boolean cancelled() { return WasCancelled; }
}
