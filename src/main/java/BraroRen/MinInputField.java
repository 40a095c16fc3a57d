/*
 * Provides an AWT text field for entering a minutes value that must stay within a settable range,
 * 0 to 60 by default. A key filter admits only digits, '.', and control keys, and refuses further
 * printable keys once the trimmed text fills the field. Values are validated on demand through
 * getValue and ckValid, and when the field loses focus. Errors go to an ErrDialog on the error
 * frame, or to standard error when there is none, and the haveWarned flag keeps focus changes from
 * repeating a warning until the user types again.
 */
package BraroRen;

import SyviVel.ErrDialog;

import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Minute input field
 *  minutes must be within range specified
 */
 
public final class MinInputField extends TextField
implements FocusListener
{
  /**
   * Its length of 20 caps NbrChar, because the constructor takes a substring of it that long.
   */
  static final String blanks="                    ";
  Frame   errF = null;
  double  value;
  int     nbrChar;
  /**
   * Caret position saved at the last accepted key, used to restore the caret after unparseable
   * text is replaced.
   */
  int     lastPos;
  double  minValue = 0.0;
  double  maxValue = 60.0;
  boolean haveWarned = false;
  boolean dataChanged = false;
  
  public MinInputField(Frame callerFrame, int NbrChar)
  { super(blanks.substring(0,NbrChar), NbrChar + 1);

    errF = callerFrame;
    nbrChar = NbrChar;

    addFocusListener(this);
    
    addKeyListener(new KeyAdapter()
    { public void keyTyped(KeyEvent e)
      { char key = e.getKeyChar();
        // Any keystroke rearms warnings, so the next focus loss may warn again.
        haveWarned = false;
        dataChanged = true;

        // don't accept more characters than can be displayed
        // unless they are control
        if (('0' <= key && key <= '9') || key == '.' || Character.isISOControl(key))
        { if (getText().trim().length() < nbrChar ||
              Character.isISOControl(key))
            lastPos = getCaretPosition();
          else
            e.consume();
        }
        else // not numeric, discard
          e.consume();
      }
    });
    
    value = 0;
  }
  
  /**
   * If the text is out of range or unparseable, value keeps its previous number.
   */
  public double getValue()
  { checkValue();
    return value;
  }
  
  public void setValue(double Val)
  { value = Val;
    // Calls super.setText so the parsing in the overridden setText is skipped.
    super.setText(""+value);
  }

  public void setMinMax(double Min, double Max)
  { minValue = Min;
    maxValue = Max;
  }

  public String toString()
  { return Double.toString(value);
  }

  public void setText(String txt)
  { super.setText(txt);
    if (txt.equals(""))
      value = 0.0;
    else
      value = Double.valueOf(txt.trim()).doubleValue();
  }

  public void setErrFrame(Frame errFrame)
  { errF = errFrame;
  }
  
  public void setHaveWarned(boolean warned)
  { haveWarned = warned;
  }
  
  /** checkfor valid data
   *  blank field is not valid
   */  
  public boolean ckValid()
  { if (getText().trim().equals(""))
    { if (errF != null)
        new ErrDialog(errF, "missing Minutes value", false);
      else
        System.err.println("missing Minutes value");
      // Focus returns to this field so the user can supply the missing value.
      requestFocus();
      return false;
    }
    else
      return checkValue();
  }
  
  /** check for valid data
   *  blank field IS valid
   */
  private boolean checkValue()
  { double tVal;
    // A blank field passes and leaves value unchanged.
    if (getText().trim().equals(""))
      return true;
    try
    { tVal = Double.valueOf(getText().trim()).doubleValue();
      // The range is inclusive at both ends, so 60.0 passes with the defaults.
      if (tVal > maxValue || tVal < minValue)
      { if (errF != null)
          new ErrDialog(errF, ""+tVal+" Minutes out of range: "+minValue+
                               ":"+maxValue, false);
        else
          System.err.println(""+tVal+" Minutes out of range: "+minValue+
                               ":"+maxValue);
        requestFocus();
        return false;
      }
      else
      { value = tVal;
        return true;
      }
    }
    catch (NumberFormatException e)
    { setText(""+value);
      setCaretPosition(lastPos);
      return false;
    }
    
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  { if (e.isTemporary()) return;
    // check for valid input
    if (e.getComponent() == this)
    { if (getText().trim().equals("") && !haveWarned)
      { haveWarned = true;
        if (errF != null)
          new ErrDialog(errF, "missing Minutes value", false);
        else
          System.err.println("missing Minutes value");
        requestFocus();
      }
      else
      { if (!haveWarned && !checkValue())
        { haveWarned = true;
          requestFocus();
        }
      }
    }
    else
    {
      System.err.println("Unknown focusLost: "+e);
    }
  }

}
