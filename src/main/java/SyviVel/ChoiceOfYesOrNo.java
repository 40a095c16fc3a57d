/*
 * Modal dialog that asks a question and records whether Yes or No was pressed. The constructor
 * builds the question labels, sizes the dialog from the font metrics of the longest line, places
 * it, and ends with setVisible(true), which blocks because the dialog is modal; once it returns,
 * the caller reads isYes(). The done flag is shared by the button handler and the window listener,
 * so the dialog stops pulling itself to the front once an answer or a close has happened.
 */
package SyviVel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * For asking for Yes or No choice.
 */

public class ChoiceOfYesOrNo extends Dialog 
                implements ActionListener
{
  Button yes;
  Button no;  
  Panel p1;
  Panel ques; // center region
  Label msgLbl;
  int lng = 0;
  int nLines = 1;
  int ht = 80;
  String LStr = "";
  boolean yesAnswer = false;
  
  boolean done = false;
  
  public ChoiceOfYesOrNo(Frame frame,  String question) {
    this(frame, question, null);
  }
  
  public ChoiceOfYesOrNo(Frame frame,  String question, Color c) {
    super(frame, "Please reply", true);

    ques = new Panel();
    ques.setFont(new Font("Monospaced", Font.PLAIN, 12));
    // Only a newline after the first character selects the multi-line branch. StringTokenizer
    // skips empty lines, so the grid row count excludes blank lines.
    if (question.indexOf("\n") > 0) {
      StringTokenizer st = new StringTokenizer(question, "\n");
      ques.setLayout(new GridLayout(st.countTokens(), 1));
      nLines = st.countTokens();
      while (st.hasMoreTokens()) {
        String ss = st.nextToken();
        // remember the line with the most characters
        if (ss.length() > lng) {
          lng = ss.length();
          LStr = ss;
        }
	ques.add(msgLbl = new Label(ss) { public Dimension getPreferredSize()
	    { Dimension sz = super.getPreferredSize();
	    System.out.println("getP..Size: " + sz);
		return new Dimension(sz.width + 20, sz.height+8); }});
	if (c != null)
	  msgLbl.setForeground(c);
      }
    } else {
      ques.add(msgLbl = new Label(question, Label.CENTER) { public Dimension getPreferredSize()
    { Dimension sz = super.getPreferredSize(); return new Dimension(sz.width + 20, sz.height+8); }});
      if (c != null)
	msgLbl.setForeground(c);      
      LStr = question;
    }

    // width in pixels of the longest line
    FontMetrics fm = getFontMetrics(ques.getFont());
    // With a 30-character longest line at 7 px per character, the width is 210 + 40 = 250; the
    // height adds one font line per row to the base of 80.
    lng = fm.stringWidth(LStr) + 40;
    ht += fm.getHeight()*nLines;
    
    p1 = new Panel();
    
    yes = new Button("Yes");
    yes.addKeyListener(new MakeEnterDoAction());
    yes.addActionListener(this);
    p1.add(yes);
    
    no = new Button("No");
    no.addActionListener(this);
    no.addKeyListener(new MakeEnterDoAction());
    p1.add(no);
    
    setLayout(new BorderLayout());
    add(ques, "Center");
    
    add(p1, "South");
        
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
       
    setSize(lng, ht);

    try {
      Point fmLocn = frame.getLocation();	 
      Dimension fmSz = frame.getSize();
      // The dialog is centred over the frame only if the frame is larger in both dimensions;
      // otherwise it is centred on the screen. Any exception here leaves the default position.
      if (fmSz.height > ht && fmSz.width > lng) {
	int xx1 = fmLocn.x + (fmSz.width-lng)/2;
	int yy1 = fmLocn.y + (fmSz.height-ht)/2;
	setLocation(xx1, yy1);
      } else {
	Dimension sz1 = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((sz1.width - getBounds().width)/2,
		    (sz1.height-getBounds().height)/2);
      }
    } catch (Exception ee) {}
    setVisible(true);

 }
 
  
  /**
   * Setting done before dispose stops windowDeactivated from calling toFront on a dialog that is
   * going away.
   */
  public void actionPerformed(ActionEvent ae) {
    Object src = ae.getSource();
    if (src == yes) 
      yesAnswer = true;
    else if (src == no)
      yesAnswer = false;
    setVisible(false);
    done = true;
    dispose();
  }
  
  /**
   * Returns false after No and also when the window was closed without an answer.
   */
  public boolean isYes() { return yesAnswer; }
}
