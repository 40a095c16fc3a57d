/*
 * Wraps a message into lines that fit a pixel width and paints them top to bottom in the
 * component's font. getSpecs computes the lines and the reported size lazily whenever paint or a
 * size getter finds pSize null, and invalidate clears pSize to force it again. The wrap width
 * comes from setSize(Dimension), else a width recorded by setSize(int,int), else MIN_WIDTH;
 * newline-separated parts are laid out before word folding.
 */
package SyviVel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.StringTokenizer;

public class MessageArea extends Component {

	private boolean testing = false;

	/**
	 * One third of the screen width, fixed when the class loads.
	 */
	private static final  int MIN_WIDTH =
		      Toolkit.getDefaultToolkit().getScreenSize().width/3; 
	
	/**
	 * Spare slots, since word folding and newline splits can need more lines than the width-based
	 * estimate.
	 */
	private final int ExtraLines = 100;
	String msg;
	Font font;
	FontMetrics fm;
	int strLen, maxWordLen = 0;
	int userWidth = 0;
	int resizeWidth = -1;
	int hFM;
	int YPAD = 3;
	Dimension pSize;
	private String[] lines;
	private int idx = 0;
	private int nbrLines = 0;

	public MessageArea(String msg) {
		this.msg = msg;
	}

	public void setTesting(boolean test) {
		testing = test;
	}

	public void paint(Graphics g) {
		int y;
		int i = 0;
		if (testing) System.out.println("MA: paint");

		if (pSize == null)
			getSpecs();

		try {
			int x = 0;
			y = fm.getAscent();
			for (i = 0; i < nbrLines; i++)  {
				g.drawString(lines[i], x, y);
				y += hFM;
			}
		} catch (Exception e) {
			System.out.println("paint ex "+e
				+"\n i="+i+", nbrLines ="+nbrLines);
		}
	}

	private synchronized void getSpecs() {
		int lineLen;
		
		if (testing)
		System.out.println("MA: getSpecs "+getFont()
			+"\n   super size="+super.getSize());
		fm = getFontMetrics(getFont());
		hFM = fm.getHeight();
		strLen = fm.stringWidth(msg);
fill:	{
			lineLen = userWidth;
			if (userWidth == 0) {
				if (resizeWidth > 0)
					lineLen = resizeWidth;
				else
					lineLen = MIN_WIDTH;

				if (testing)
					System.out.println(
						"MA.getSpecs() width=0, set to "+lineLen);
			}
			// Ceiling estimate, e.g. a 950-pixel message at lineLen 400 gives (950+399)/400 = 3.
			nbrLines = (strLen + lineLen - 1) / lineLen;
			lines = new String[nbrLines+ExtraLines];
			idx = 0;
			maxWordLen = 0;
	
			if (msg.indexOf("\n") > 0) {
				//  Create lines if this string has new line characters
				StringTokenizer tk = new StringTokenizer(msg, "\n");
				while (tk.hasMoreTokens()) {
					String l = tk.nextToken();
					int w = fm.stringWidth(l);
					// Without a set or resized width, the wrap width widens to the widest newline
					// part so such parts are never folded.
					if (userWidth == 0 && resizeWidth <= 0) {
						lineLen = Math.max(lineLen, w);
						if (testing)
							System.out.println("MA new lineLen: "+lineLen);
					}
					if (w <= lineLen) 
						lines[idx++] = l;
					else {
						foldString(l, lineLen);
						idx++;
					}
				}
				// foldString leaves idx on its last line and the loop steps one past each part, so
				// this returns idx to the last filled line.
				idx--;
				break fill;
			}
	
			//  Create lines from this string
			foldString(msg, lineLen);
		}
		nbrLines = idx + 1;
		// E.g. 3 lines with hFM 15 give a height of 3*18-3 = 51, with YPAD only between lines.
		pSize = new Dimension(Math.max(lineLen,maxWordLen),
						nbrLines * (hFM+YPAD) - YPAD);
		if (testing) { 
			System.out.println("MA.getSpecs(): new size: "+pSize
				+"\n   maxWL="+maxWordLen+", lL="+lineLen+", nbrL="+nbrLines
				+", hFM="+hFM);
		}
	}
	
	// Splits the text at word boundaries into lines no wider than lineLen
	private void foldString(String l, int lineLen) {
		StringTokenizer st = new StringTokenizer(l);
		int w;

		// A blank text gives one empty line.
		lines[idx] = st.hasMoreTokens() ? st.nextToken() : "";
		maxWordLen = Math.max(maxWordLen, fm.stringWidth(lines[idx]));
		
		while (st.hasMoreTokens()) {
			String word = st.nextToken();
			w = fm.stringWidth(word);
			maxWordLen = w > maxWordLen ? w : maxWordLen;

			// A word that would overflow starts a new line, so a word wider than lineLen sits
			// alone.
			if (fm.stringWidth(lines[idx]+" "+word) > lineLen) {
				lines[++idx] = word;
			} else {
				lines[idx] = lines[idx] + " " + word;
			}
		}
	}

	public void invalidate() {
		pSize = null;
		if (testing) System.out.println("MA: invalidate");
		super.invalidate();
	}

	public void setSize(Dimension d) {
		if (testing) System.out.println("MA: setSize() to: "+d);
		// Fixes the reported size and the wrap width without changing the component's bounds.
		pSize = d;
		userWidth = d.width;
	}

	public void setSize(int w, int h) {
		if (testing) System.out.println("MA: setSize() to: "+w+"x"+h);
		// The first call only moves the field from -1 to 0; later calls record w as the wrap
		// width.
		if (resizeWidth < 0)
			resizeWidth = 0;
		else
			resizeWidth = w;
		super.setSize(w,h);
	}

	public void setBoundsXXX(Rectangle r) {
		if (testing) System.out.println("MA: setBounds() to: "+r);
		super.setBounds(r);
	}

	public void setBounds(int x, int y, int w, int h) {
		if (testing) System.out.println("MA: setBounds() to: "+x+","+y
			+"  "+w+"x"+h);
		super.setBounds(x, y, w, h);
	}
	
	public Dimension getSize() {
		if (testing) System.out.println("MA: getSize(): "+pSize 
				+", super:"+super.getSize());
		if (pSize == null) {
			getSpecs();
		}
		return pSize;
	}

	public Dimension getMinimumSize() {
		if (testing) System.out.println("MA: getMinimumSize: "+pSize 
			+",   super:"+super.getSize());
		if (pSize == null) {
			getSpecs();
		}
		if (testing) System.out.println("MA: getMinimumSize "+pSize);
		return pSize;
	}

	public Dimension getPreferredSize() {
		if (pSize == null) {
			getSpecs();
		}
		if (testing) System.out.println("MA: getPreferredSize "+pSize);
		return pSize;
	}

	public boolean isFocusTraversable() { return false; }
}
