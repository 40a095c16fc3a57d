/*
 * ScaleBar is a canvas that draws text labels along one edge, either vertical or horizontal. At
 * each paint it passes its orientation and its length in pixels to a ScaleBarCntrlr. It then draws
 * whatever labels come back, at the positions the controller gives.
 */
package BraroRen;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

final class ScaleBar extends Canvas {
    
    // default size, should be overriden
    public static final int WIDTH = 26;
    public static final int HEIGHT = 16;
    
    /**
     * Orientation codes passed to the constructor and to the controller.
     */
    public static final int VERTICAL = 11;
    public static final int HORIZONTAL = 12;
    
    
    Dimension theSize;
    ScaleBarCntrlr sbc;
    int orientation;
    int value;
    int min;
    int max;
    int asc, hF;
    
    Color bgColor = new Color (120,240,240);
    Color txtColor = Color.blue;
    
    
    public ScaleBar(ScaleBarCntrlr sbc, int or) {
        this.sbc = sbc;
        min = 0;
        max = 100;
        orientation = or;
        setBackground(bgColor);
    }
    
    /**
     * Stores the range without repainting, unlike setValue.
     */
    public void setValues(int min, int max, int val) {
    	this.min = min;
    	this.max = max;
    	value = val;
    }
    
    public void setValue(int v) {
        value = v;
        repaint();
    }
    
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
    
    /**
     * The thickness is fixed, while the length along the bar stays at whatever the layout gave it.
     */
    public Dimension getMinimumSize() {
        if (orientation == VERTICAL)
        	return new Dimension(WIDTH,getSize().height);
        return new Dimension(getSize().width, HEIGHT);
    }
    
    public void paint(Graphics g) {
        // A zero ascent means the font has not yet been measured, so the metrics are read once on
        // the first paint.
        if (asc == 0) {
        	FontMetrics fm = getFontMetrics(getFont());
        	asc = fm.getAscent();
        	hF = fm.getHeight();
        }
        g.setColor(txtColor);
        
        Dimension d = getSize();
        int size = d.width;
        if (orientation == VERTICAL)
        	size = d.height;
        
        // The length passed is the height when vertical and the width otherwise. Null entries in
        // the result are skipped.
        ScaleBarDisplayItem[] sbdi = sbc.setScaleBarVal(orientation, size);
        for (int i = 0; i < sbdi.length; i++) {
        	if (sbdi[i] != null) {
                // drawString takes a baseline, so adding the ascent makes pt.y the top of the
                // text.
                g.drawString(sbdi[i].str, sbdi[i].pt.x, sbdi[i].pt.y+asc);
        	}
        }
    }
    
}
