/*
 * Lays out a scale bar's labels for a given orientation and pixel length.
 */
package BraroRen;

interface ScaleBarCntrlr {
    
    public ScaleBarDisplayItem[] setScaleBarVal(int orientation, int size);
}
