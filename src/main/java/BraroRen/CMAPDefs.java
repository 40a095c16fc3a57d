package BraroRen;

public class CMAPDefs {

/**
 * Divisor that turns raw CMAP coordinate values into hundredths of minutes.
 */
public static final double HunMin = 1988.41;
public static final String CMAP_Fld_Sep = "|";
}
