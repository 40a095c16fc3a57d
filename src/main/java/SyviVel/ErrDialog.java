/*
 * Modal-by-default error dialog with a red background, the message and a green Ok button. A
 * message under 30 characters with no newline goes in a Label; any other message goes in a
 * MessageArea. A background thread raises the dialog every 3 seconds until the volatile done flag
 * is set, either by Ok or by closing the window. The thread is started before setVisible(true)
 * because a modal setVisible blocks.
 */
package SyviVel;

import java.awt.Button;
import java.awt.Color;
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
 * Show an error dialog using Frame.
 * 
 * The constructor takes a message parm like an Exception.
 */

public class ErrDialog extends Dialog implements Runnable {
  
  final boolean Testing = false;
  static final int EDWidth = 200;
  static final int EDHeight = 150;
    
  boolean WasCancelled = false; 
  volatile boolean done = false;
  
  // want ctor to be like the Exc ctor, which also specifies in the text what
  // the problem is.
  public ErrDialog(Frame frame, String errMsg, boolean modal)
  {
    super(frame,"Error", modal);
    restOfConst(frame, errMsg);
  }
  
  public ErrDialog(Frame frame, String errMsg)
  {
    super(frame,"Error", true);
    restOfConst(frame, errMsg);
  }
  
  private void restOfConst(Frame frame, String errMsg) {
    Panel p1;
    
    setBackground(Color.red);
    
    if (errMsg.length() < 30 && errMsg.indexOf("\n") < 0)
      add(new Label(errMsg), "Center");
    else {
      add (new MessageArea(errMsg), "Center");
    }
    
    p1=new Panel();
    Button b = new Button("  Ok  ");
    b.setBackground(Color.green);
    b.addKeyListener(new MakeEnterDoAction());
    p1.add(b);
    add(p1,"South");
    
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
	done = true;
        dispose();
      }
    });
    
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
	done = true;
        dispose();
      }
      public void windowDeactivated(WindowEvent e) {
	if (!done)
	  toFront();
      }
    });
    
    
    // pack() then resizes the dialog to its preferred size, so the content decides the final size.
    setSize(EDWidth,EDHeight);
    pack();
   
    Dimension sz = frame.getSize();
    Dimension d1 = getSize();
    Point loc = frame.getLocation();
    // Only the width is compared. When the dialog is narrower than the frame it is centred on the
    // frame; otherwise it is centred within an 800×600 area at the screen origin.
    if (d1.width < sz.width) { 
      int xx1 = loc.x + (sz.width-d1.width)/2;
      int yy1 = loc.y + (sz.height-d1.height)/2;
      setLocation(xx1, yy1);
    } else {
      setLocation((800-d1.width)/2, (600-d1.height)/2);  
    }

    // keep bringing the dialog to the front until it is closed
    new Thread(this).start();

    setVisible(true);
  }
  
  public boolean wasCancelled() { return WasCancelled; }
    
  public void run() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    
    // done is volatile so that this loop sees the change made on the event thread and ends.
    while (!done) {
      try {
	toFront();
	Thread.sleep(3000);
      }
      catch (Exception e) {e.printStackTrace();}
    }
  }
}
