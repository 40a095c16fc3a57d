package BraroRen;

import java.awt.Point;

final class ScaleBarDisplayItem {
    
    /**
     * ScaleBar treats pt.y as the text top and adds the ascent.
     */
    public Point pt;
    public String str;
    
    /** create a scale bar display item */
    public ScaleBarDisplayItem (Point p, String s) {
        pt = p;
        str = s;
    }
    
}
