/*
 * Provides an AWT text field for entering a whole number of degrees between minValue and maxValue,
 * which default to 0 and 90. A key listener discards any typed character that is not a digit or
 * control character, and any digit beyond nbrChar non-blank characters. Each text change runs
 * checkValue, which stores an in-range number in value. An out-of-range number opens an ErrDialog
 * on errF, or prints to stderr when errF is null, and takes the focus back. Losing focus
 * permanently reports an empty or bad field once, guarded by haveWarned, which each keystroke
 * clears.
 */
package BraroRen;

import SyviVel.ErrDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Input of Latitude and Longitude.
 * Checks for a length of character and an integer
 * value plus a min and max value.
 **/
public final class DegInputField extends TextField implements FocusListener, TextListener {

final boolean Testing = false;
static final String blanks = "                    ";
static final String nines = "9999999999999";

Frame errF = null; 	// for the error dialogs
Font font;
FontMetrics fm;

int value;
int nbrChar;  // the maximum number of characters
int lastPos;  // the last caret position (used for validation)
int minValue=0;
int maxValue=90;
boolean haveWarned = false;

public DegInputField (Frame f, int size) {
	// The field starts as size blanks, so size must not exceed the 20 characters in blanks or
	// substring throws.
	super (blanks.substring(0, size), size + 1);
	errF = f;
	nbrChar = size;
        font =
           new Font ("Monospaced", Font.PLAIN, 12);
	setFont(font);
	// If the frame has no graphics yet, fm stays null until paint sets it.
	Graphics g = f.getGraphics();
	if (g != null)
	      fm = g.getFontMetrics(font);
	addFocusListener (this);

	addTextListener (this);

	addKeyListener (
	   new KeyAdapter () {  // accepts only digits and control characters

             public void keyTyped (KeyEvent e) {
		char c = e.getKeyChar();
		haveWarned = false;
		if (('0' <= c && c <= '9') || Character.isISOControl(c)) {
		  // Trimming keeps the blank padding from counting toward nbrChar, and control keys such
		  // as backspace always pass; with nbrChar 2 and text "45", a typed 7 is consumed.
		  if (( getText().trim().length() < nbrChar)
					|| Character.isISOControl(c)) {
		      // The caret position before the key is kept so that checkValue can put the caret
		      // back after undoing unparsable text.
		      lastPos = getCaretPosition();
		  } else {
			// too long number
		      System.out.println ("Consuming "+c+" "+c);
		      e.consume();
		  }
		} else {
		   System.out.println ("Consuming "+c+" "+c);
		   e.consume();

		}

	     }
	});

	value = 0;
}


public void paint(Graphics g) {
	fm = g.getFontMetrics(font);
}

/**
 * The width fits nbrChar nines in the field's font, for example "99" for 2; without metrics it
 * falls back to the column-based size.
 */
public Dimension getXPreferredSize () {
	if (fm != null)
	     return new Dimension (fm.stringWidth(nines.substring(0, nbrChar)), fm.getHeight()+2);
	else return super.getPreferredSize(nbrChar);
}

public int getValue () {
	// An unparsable or out-of-range text leaves value at the last accepted number.
	checkValue();
	return value;
}

public void setValue (int v) {
	value = v;
	super.setText(""+v);
}

public void setMinMax (int min, int max) {
	minValue = min;
	maxValue = max;
}

public String toString () {
	return Integer.toString(value);
}

public void setText (String s) {
	super.setText(s);
	// Empty text maps to 0; any other non-numeric text makes parseInt throw NumberFormatException.
	if (s.equals(""))
	   value = 0;
	else value = Integer.parseInt(s);
}

public void setErrFrame (Frame f) {
	errF = f;
}

public void setHaveWarned (boolean b) {
	haveWarned = b;  // reset our "warned" switch
}

public void textValueChanged (TextEvent e) {
	checkValue ();
}

public boolean ckValid () {
	if (getText().trim().equals("")) {
	    if (errF != null) {
	       new ErrDialog (errF, "missing Degree value", false);
	    } else {
	      System.err.println ("missing Degree value");
	    }
	    requestFocus();
	    return false;
	}

	return checkValue ();
}

private boolean checkValue () {
	// Empty counts as valid here, so the text may pass through an empty state while editing;
	// ckValid and focusLost reject emptiness.
	if (getText().trim().equals(""))
	   return true;

	try {
	   int i = Integer.parseInt(getText().trim());
	   // With the range 0:90, the text "95" is reported and value keeps its previous number.
	   if ((i > maxValue) || (i < minValue)) {
		if (errF != null) {
		     new ErrDialog (errF, i+" Deg out of range: "+minValue+":"+maxValue,
				false);
		} else {
			System.err.println (i+" Deg  out of range: "+minValue+":"+maxValue);
		}
		requestFocus();
		return false;
	   }
	   value = i;
	} catch (NumberFormatException numE) {
		// Text such as "4 5", with a blank inside, fails to parse and is replaced by the last good
		// value.
		setText(""+value);
		// need to set the cursor position back to original position
		setCaretPosition (lastPos);
                return false;
	}

	return true;
}

public void focusGained (FocusEvent e) {

}

public void focusLost (FocusEvent fe) {
	// Temporary focus losses are ignored, so the check runs only when focus moves permanently.
	if (fe.isTemporary()) {
	    return;
	}
	if (fe.getComponent() == this) {
	   // haveWarned allows one report until a keystroke or setHaveWarned(false) clears it.
	   if (getText().trim().equals("") && !haveWarned) {
		haveWarned = true;
		if (errF != null) {
		       new ErrDialog (errF, "missing Degree value", false);
		} else {
			System.err.println ("missing Degree value");
		}
		requestFocus();
           } else if (!haveWarned) {
		// checkValue has already shown its own message; this branch only records the warning and
		// reclaims focus.
		if (!checkValue ()) {
		     haveWarned = true;
		     requestFocus();
		} // else it is OK now
	   }
	} else {
	      System.err.println("Unknown focusLost: "+fe);
	}
    }

}
