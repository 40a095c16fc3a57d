/*
 * Modal dialog for choosing an int between lo and hi with a horizontal scrollbar and a text field
 * that are kept showing the same value. The constructor lays out the dialog, sizes and centres it,
 * and calls show(), which blocks until setDone; getValue then gives the result. Moving the
 * scrollbar or pressing Enter in the field updates theValue and resyncs both controls. Done only
 * closes the dialog when the typed text parses within range, and closing the window restores the
 * initial value.
 */
package SyviVel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Pop up a small frame for getting an int value with a scrollbar and text
 * representation of the value.
 */
public final class GetIntInput extends Dialog 
  implements AdjustmentListener, ActionListener {

  /**
   * Limits the toFront calls from windowDeactivated to the first three deactivations; the count
   * goes 3, 2 and 1, then reaches 0 and stops.
   */
  int toFrontCnt = 3;
  boolean done = false;
  Scrollbar theSB;
  TextField theTF = new TextField(" ");
  Button button = new Button("Done");

  int initValue;
  int theValue = -1;

  private int minValue;
  private int maxValue;

  final boolean debug = false;
  
  /**
   * Put up a fairly small scrollbar for getting an int.
   * It is modal.
   */
  public GetIntInput(Frame parent, String title, String prompt, 
		     int lo, int hi, int initValue) {
    super(parent, title, true);
      
      this.theValue = initValue;
      this.initValue = initValue;

    minValue = lo; /* don't want dependence on other objs further */
    maxValue = hi;
    // The maximum is hi+1 because the visible amount is 1, and an AWT scrollbar can reach at most
    // maximum minus visible amount, which here is hi.
    theSB = new Scrollbar(Scrollbar.HORIZONTAL, initValue, 
			  1, minValue, maxValue+1);
    setLayout( new BorderLayout() );

    theSB.addAdjustmentListener(this);
    // should eliminate some risk of missing trailing digits
    int hintColumns = (""+initValue).length();
    theTF.setColumns(hintColumns+1);
    theTF.addActionListener(this);
        
    double colWeights[] = {0.0, 1.0};
    double rowWeights[] = {0.0, 1.0};
    GridBagLayout gbag = new GridBagLayout();
    
    gbag.columnWeights = rowWeights;
    Panel pp = new Panel(gbag);
    pp.setLayout(gbag);

    add(makeScrollbars(prompt, theSB, theTF), "North");

    button.addActionListener(this);
    Panel p4 = new Panel();
    p4.add(button);
    add(p4, "South");

    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  theValue = initValue;
	  setDone();
	}
	public void windowDeactivated(WindowEvent e) {
	  if (!done)
	    if (toFrontCnt-- > 0)
	      toFront();
	}
      });

    /* have to make sure theSB has appropriate initial position */
    theTF.setText("" + theValue);
    theSB.setValue(theValue);


    // Creating the peer first makes getInsets return the real border sizes, so the height is those
    // borders plus 53 pixels of content.
    addNotify();
    Insets ins = getInsets();
    setSize(300, ins.top + ins.bottom + 53);

    /* Center this window on the screen */
    Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((sz.width - getBounds().width)/2,
		(sz.height - getBounds().height)/2);
    // show() on a modal dialog blocks until setDone disposes it.
    show(); /* a modal window not necessary giving focus to TF */
    
  }    
  public int getValue() { return theValue; }
  
  /**
   * Puts the prompt in column 0, the scrollbar in column 1 filling horizontally, and the field in
   * column 2; only column 1 has weight 1.0, so it takes all extra width.
   */
  private Panel makeScrollbars(String prompt, Scrollbar sb, TextField tf) {
    
    double colWeights[] = {0.0, 1.0};
    double rowWeights[] = {0.0, 1.0};
    GridBagLayout gbag = new GridBagLayout();
    
    gbag.columnWeights = rowWeights;
    Panel pp = new Panel(gbag);
    pp.setLayout(gbag);
    add(pp, gbag, new Label(prompt, Label.CENTER), 0, 0, GridBagConstraints.NONE);
    add(pp, gbag, sb, 1, 0, GridBagConstraints.HORIZONTAL);
    add(pp, gbag, tf, 2, 0, GridBagConstraints.NONE);
    
    return pp;
  }
  
  void add(Panel p, GridBagLayout gbag, Component c, int xx, int yy, 
	   int fillmod) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = xx;
    gbc.gridy = yy;
    gbc.fill = fillmod;
    gbag.setConstraints(c, gbc);
    p.add(c);
  }


  private boolean ignoreTVC = false;
  
  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    
    // Enter in the field clamps or restores the value and resyncs both controls, but never closes
    // the dialog.
    if (src == theTF) {
      theValue = getInt(theTF);
      setValue(theValue);
    } else if (src == button) {
      // With range 0..100 and text "150", getInt returns 100 and sets errFound, so the dialog
      // beeps and shows 100; pressing Done again closes it with 100.
      theValue = getInt(theTF);
      if (errFound) {
	Toolkit tk = Toolkit.getDefaultToolkit();
	tk.beep();
	setValue(theValue);
      } else
	setDone();
    } else {
      System.err.println("Unknown ae " + e);
    }
  }
  
  private void setValue(int val) {
      theTF.setText("" + val);
      theSB.setValue(val);
  }
  
  final void setDone() { 
    done = true;
    setVisible(false);
    dispose();
  }

  /**
   * Written by getInt and read right after it by actionPerformed to decide between beeping and
   * closing.
   */
  private boolean errFound = false;
  /**
   * Parse the text field as an int, clamped to the min..max range.
   * Set errFound if an error occurs.
   */
  private int getInt(TextField tf) {
    String s = tf.getText();
    // When the text is not a number, the current theValue is returned and redisplayed, so "abc"
    // puts the previous value back in the field.
    int nbr = -9999;
    errFound = false;
    try {
      nbr = Integer.parseInt(s);
      if (nbr > maxValue) {
	errFound = true;
	nbr = maxValue;
      } else if (nbr < minValue) {
	errFound = true;
	nbr = minValue;
      }
    } catch (Exception e) {
      // prob just not a number
      errFound = true;
      nbr = theValue;
      setValue(theValue);
    }
    return nbr;
  }
  
  
  
  
  public void adjustmentValueChanged(AdjustmentEvent e) {
    if (e.getSource() == theSB) {
      // The scrollbar's range keeps the value within lo..hi, so no clamping is done here.
      theValue = theSB.getValue();
      setValue(theValue);
    } else {
      System.err.println("Unknown AdjE " + e);
    }
  }
}
