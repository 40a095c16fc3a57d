package SyviVel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Get input from a dialog.
 * Uses TextArea if rows and columns are specified, otherwise a TextField.
 * The entered text is available from getResponse().
 */
public class GetInput extends Dialog 
                implements ActionListener, TextListener, Runnable 
{
  // default number of columns
  static final int DEF_SIZE = 20;

  /**
   * Holds the trimmed text from the last Ok or Enter; the TextArea form seeds it with the initial
   * text.
   */
  String response = "";
  
  /**
   * The default preload is one space, so Ok starts disabled because the check trims.
   */
  String preLoad = " ";
  Panel p1 = new Panel();
  TextComponent tf;
  Button okBtn;
  
  /**
   * Set when the dialog closes; it stops the raising thread.
   */
  volatile boolean done = false;
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt    General question asked.
   * @param aFrame    Parent frame.
   */
  public GetInput(String prompt, Frame aFrame)
  {
    // Modal, so getInput blocks here until the dialog closes; getResponse then holds the text.
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, DEF_SIZE, "Ok");
  }
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt    General question asked.
   * @param aFrame    Parent frame.
   */
  public GetInput(Frame aFrame, String prompt) {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, DEF_SIZE, "Ok");
     
  }
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt    General question asked.
   * @param aFrame    Parent frame.
   * @param preLoad   String to display initially
   */
  public GetInput(String prompt, Frame aFrame, 
		  String cmd, String preLoad)
  {
    super(aFrame, prompt, true);
    // Must be set before getInput, which fills the field from preLoad and enables Ok from it.
    this.preLoad = preLoad;
   
    getInput(prompt, aFrame, DEF_SIZE, cmd);
  }
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param cols     # columns in the TextField.
   */
  public GetInput(String prompt, Frame aFrame, int cols)
  {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, cols, "Ok");
  } 
  
  /**
   * Get input from a modal or non-modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param cols     # columns in the TextField.
   * @param m        modal or not
   */
  public GetInput(String prompt, Frame aFrame, int cols, boolean m)
  {
    // With m false the dialog is built but not shown; call showIt to display it and wait.
    super(aFrame, prompt, m);
   
    getInput(prompt, aFrame, cols, "Ok");
  } 
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param cols     # columns in the TextField.
   */
  public GetInput(Frame aFrame, String prompt, int cols)
  {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, cols, "Ok");
  }   
  
  /**
   * Get input from a modal or non-modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param cols     # columns in the TextField.
   * @param m        modal or not
   */
  public GetInput(Frame aFrame, String prompt, int cols, boolean m)
  {
    super(aFrame, prompt, m);
   
    getInput(prompt, aFrame, cols, "Ok");
  }   
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   */
  public GetInput(Frame aFrame, String prompt, String cmd)
  {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, DEF_SIZE, cmd);
  }  
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   */
  public GetInput(String prompt, Frame aFrame, String cmd)
  {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, DEF_SIZE, cmd);
  }  
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param cols     # columns in the TextField.
   */
  public GetInput(String prompt, Frame aFrame, int cols, 
		  String cmd)
  {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, cols, cmd);
  }
  
  /**
   * Get input from a modal dialog.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param cols     # columns in the TextField.
   */
  public GetInput(Frame aFrame, String prompt, int cols, 
		  String cmd)
  {
    super(aFrame, prompt, true);
   
    getInput(prompt, aFrame, cols, cmd);
  }
    
  /**
   * Get input from a modal dialog using a TextArea.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param lines    # rows in the TextArea.
   * @param columns  # columns in the TextArea.
   * @param response Initial text, or null.
   */
  public GetInput(String prompt, Frame aFrame, int lines, int columns,
		  String cmd, String response)
  {
    super(aFrame, prompt, true);
   
    // A null response leaves the TextArea empty and getResponse returns "".
    getInputFromTA(prompt, aFrame,lines, columns, cmd, response);
  }   
  
  /**
   * Get input from a modal dialog using an empty TextArea.
   * 
   * @param prompt   General question asked of the user
   * @param aFrame   Parent frame.
   * @param lines    # rows in the TextArea.
   * @param columns  # columns in the TextArea.
   */
  public GetInput(String prompt, Frame aFrame, int lines, int columns,
		  String cmd)
  {
    super(aFrame, prompt, true);
   
    getInputFromTA(prompt, aFrame,lines, columns, cmd, null);
  }   

  /**
   * Get input from a modal dialog.
   * Uses TextArea if rows and columns are specified.
   */
  private void getInputFromTA(String prompt, Frame aFrame, 
			      int lines, int columns, 
			      String cmd, String response)
  {
    setLayout( new BorderLayout() );
    // A TextArea sends no action events, so only the Ok button submits and Enter adds a newline.
    tf = new TextArea(lines, columns);
    tf.addTextListener(this);
    
    if (response != null) {
      tf.setText(response);
      this.response = response;
    }
    add(tf, "Center");
    okBtn = new Button(cmd);
    okBtn.addActionListener(this);
    // Starts disabled even with preloaded text; typing re-enables it through textValueChanged.
    okBtn.setEnabled(false);
    p1.add(okBtn);
    add(p1, "South");   
    setSize(600, 400);
    
    this.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            setVisible(false);
	    done = true;
            dispose(); 
        }
    });
    
    // Raises the dialog every half second until done.
    new Thread(this).start();
    
    try { setLocation(100, 100);
    } catch (Exception e) {}
    
    // A modal setVisible blocks, so it comes last; a non-modal dialog stays hidden until showIt.
    if (isModal())
      setVisible(true);
  }
  /**
   * Get input from a modal dialog.
   * Uses TextField if rows and columns are left unspecified.
   */
  private void getInput(String prompt, Frame aFrame, int cols, String cmd)
  {
    setLayout( new FlowLayout() );
    p1.setLayout( new FlowLayout() );

    // The field's action listener lets Enter submit the same way as Ok.
    tf = new TextField(preLoad, cols);
    tf.addTextListener(this);
    ((TextField) tf).addActionListener(this); // make enter do Action
    
    p1.add(tf);
    okBtn = new Button(cmd);
    okBtn.addActionListener(this);
    okBtn.addKeyListener(new MakeEnterDoAction());
    
    // Ok is enabled only if the preloaded text contains something besides whitespace.
    okBtn.setEnabled(!preLoad.trim().equals(""));
    
    p1.add(okBtn);
    add(p1);
    setSize(400, 80);
    // pack overrides the 400x80 size with the preferred size.
    pack();
    this.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            setVisible(false);
	    done = true;
            dispose(); 
        }
    });
    
    new Thread(this).start();
    
    try { setLocation(200, 200);
    } catch (Exception e) {}
    
    if (isModal())
      setVisible(true);
  }
  
  /**
   * The text listener then updates the Ok button for the new text.
   */
  public void setField(String s) {
    tf.setText(s);
  }
  
  public void showIt() {
      // Switching to modal makes setVisible block until the dialog closes.
      setModal(true);
      setVisible(true);
  }
  
  /**
   * Keeps Ok disabled while the text is blank or only whitespace.
   */
  public void textValueChanged(TextEvent e) {
    okBtn.setEnabled(!tf.getText().trim().equals(""));
  }
  
  /**
   * Enter in the field and the Ok button both arrive here. Blank input is stored as "" and leaves
   * the dialog open.
   */
  public void actionPerformed(ActionEvent e) {
    response = tf.getText().trim();
    if (response == null || response.equals("")) return;
    setVisible(false);
    done = true;
    dispose();
  }
  
  /**
   * Polls every 500 ms, raising the dialog until done.
   */
  public void run() {
    while (!done) {
      try {
	toFront();
	Thread.sleep(500);
      }
      catch (Exception e) {e.printStackTrace();}
    }
  }
  
  public String getResponse() { return response; }
}
