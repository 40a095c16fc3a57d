/*
 * Shows a fixed-size window of labelled numeric counters, one row per description, with each value
 * right-aligned in a white box whose width is sizes[i] space-widths. The constructor measures
 * fonts, lays out the counter rectangles and centres the window; setValue and incrValue update a
 * value, mark it changed and repaint. Paint redraws only changed counters unless descriptions are
 * flagged or the clip region calls for a full redraw.
 */
package SyviVel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

    public class ShowCounters extends Frame {
    String  title;
    String[] desc;
    int[] sizes;
    Rectangle[] cntrsLoc;
    int[] values;
    boolean[] changed;
    Font nbrFont = new Font("Monospaced", Font.PLAIN,12);
    FontMetrics  nbrFM;
    Color BkGrndClr = Color.lightGray;
    Color cntrClr = Color.white;;
    final int DESC_START_X = 10;
    final int LINE_HEIGHT = 35;
    final int CNTR_PAD = 5;
    int longestLine = 0;
    int cntrHt = 10;
    int windWidth;
    Rectangle cntrSpace;
    boolean userClosed = false;
	
    public ShowCounters(String title, String[] desc, int[] sizes) {
	super(title);
	this.title = title;
	this.desc = desc;
	this.sizes = sizes;
	if (desc.length != sizes.length)
	    throw new Error("Array sizes not equal");

	cntrsLoc = new Rectangle[sizes.length];
	values = new int[sizes.length];
	changed = new boolean[sizes.length];
	// Creating the peer now lets getGraphics return a context for font measurement before the
	// frame is shown.
	addNotify();
	Graphics g = getGraphics();
	nbrFM = g.getFontMetrics(nbrFont);
	int w = nbrFM.stringWidth(" ");
	cntrHt = nbrFM.getHeight();
			
	FontMetrics fm = g.getFontMetrics(getFont());
    	for (int i = 0; i < sizes.length; i++) {
    	    // Row width is the label width plus room for the counter; the window adds DESC_START_X
    	    // on each side.
    	    int cl = fm.stringWidth(desc[i]) + sizes[i] * w;
	    if (cl > longestLine)
		longestLine = cl;
        }
	g.dispose();
	
	windWidth = longestLine + 2*DESC_START_X;
				
	// Create each counter location
	cntrSpace = new Rectangle(0, getInsets().top, windWidth,
				  sizes.length * LINE_HEIGHT + (LINE_HEIGHT-cntrHt)/2);
	// Each counter is vertically centred in its LINE_HEIGHT row, e.g. cntrHt 15 gives an offset of
	// (35-15)/2 = 10.
	int y = cntrSpace.y + (LINE_HEIGHT-cntrHt)/2;
	for (int i = 0; i < cntrsLoc.length; i++) {
	    cntrsLoc[i] = new Rectangle(windWidth-(sizes[i]*w+CNTR_PAD),
					y, sizes[i] * w, cntrHt);
	    y += LINE_HEIGHT;
        }
	setBackground(BkGrndClr);
	setResizable(false);
    	setSize(windWidth, 
		getInsets().top+cntrSpace.height+getInsets().bottom);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    userClosed = true;
		    dispose();
		}
		// Restoring or activating the window forces a full redraw of descriptions and all
		// counters.
		public void windowDeiconified(WindowEvent e) {
		    needDesc = true;
		    for (int i = 0; i < changed.length; i++)
		    	changed[i] = true;
		    repaint();
		}
		public void windowActivated(WindowEvent e) {
		    windowDeiconified(e);
		}
	});
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); 
	setLocation((d.width-getBounds().width)/2,(d.height-getBounds().height)/2);
    }

    public void setValue(int i, int n) {
	values[i] = n;
	changed[i] = true;
	// After the user closes the window the value is still recorded but nothing is shown.
	if (userClosed)
	    return;
	if (!isVisible())
	    setVisible(true);
	repaint();
    }	

    public void incrValue(int i) {
    	values[i]++;
	changed[i] = true;
	if (userClosed)
	    return;
	if (!isVisible())
	    setVisible(true);
	repaint();
    }

    public void setTimeOut(final int ms) {
	new Thread(new Runnable() { 
		public void run() { 
		    try { Thread.sleep(ms); } catch(Exception e) {}
		    dispose(); 
		} 
	    }).start();
    }

    /**
     * Skips the default background clear so untouched counters stay on screen.
     */
    public void update(Graphics g) { paint(g); }

    boolean needDesc = true;

    public void paint(Graphics g) {
    Rectangle r;
    int  i;

	// Only redraw what is needed
	Rectangle clip = g.getClipBounds();

	if (needDesc || clip.x > 0) {
	    needDesc = false;
	    g.setColor(cntrClr);
	    for (i = 0; i < sizes.length; i++) {
		r = cntrsLoc[i];
		g.fillRect(r.x, r.y, r.width, r.height);
	    }
			
	    // Display descriptions
	    int y = cntrsLoc[0].y + cntrsLoc[0].height;
	    g.setColor(Color.black);
	    for (int x = 0; x < desc.length; x++) {
		g.drawString(desc[x], DESC_START_X, y);
		y += LINE_HEIGHT;
	    }
	}	
				
	g.setFont(nbrFont);
	for (i = 0; i < values.length; i++) {
	    if (changed[i] || clip.x != 0) {
		changed[i] = false;
		g.setColor(cntrClr);
		r = cntrsLoc[i];
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(Color.black);
		// Pads with 15 spaces and keeps the last sizes[i] characters, right-aligning the number:
		// 42 with size 5 gives "   42".
		g.drawString(RMC(new StringBuffer("               ")
			      .append(values[i]).toString(), sizes[i]),
			     r.x, r.y + cntrHt - 1);
	    }
	}
    }
	
    // Right-most n characters of s
    private String RMC(String s, int n) {
	return s.substring(s.length() - n);
    }
}
