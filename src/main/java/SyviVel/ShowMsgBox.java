package SyviVel;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Show a message in a dialog with an Ok button.
 *
 * Long or multi-line messages are wrapped by a MessageArea, as ErrDialog does.
 */

public class ShowMsgBox extends Dialog {

  public ShowMsgBox(String title, String msg, Frame frame, boolean modal)
  {
    this(title, msg, frame, modal, 0, -1, -1, true);
  }

  public ShowMsgBox(Frame frame, String msg)
  {
    this("Message", msg, frame, true);
  }

  public ShowMsgBox(Frame frame, String title, String msg)
  {
    this(title, msg, frame, true);
  }

  /**
   * A box of the given width (0 for its own) shown at x,y (-1 to center it over the frame);
   * center is unused when x,y are given.
   */
  public ShowMsgBox(String title, String msg, Frame frame, boolean modal,
		    int width, int x, int y, boolean center)
  {
    super(frame, title, modal);

    if (msg.length() < 30 && msg.indexOf("\n") < 0)
      add(new Label(msg), "Center");
    else {
      MessageArea ma = new MessageArea(msg);
      if (width > 0) {
	ma.setSize(new Dimension(width, 0));	// sets the wrapping width
	ma.invalidate();			// and works the height out again
      }
      add(ma, "Center");
    }

    Panel p1 = new Panel();
    Button b = new Button("  Ok  ");
    b.addKeyListener(new MakeEnterDoAction());
    p1.add(b);
    add(p1, "South");

    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

    pack();

    if (x >= 0 && y >= 0)
      setLocation(x, y);
    else if (center) {
      Dimension sz = frame.getSize();
      Dimension d1 = getSize();
      Point loc = frame.getLocation();
      setLocation(loc.x + Math.max(0, (sz.width-d1.width)/2),
		  loc.y + Math.max(0, (sz.height-d1.height)/2));
    }
    setVisible(true);
  }
}
