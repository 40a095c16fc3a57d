/*
 * Shared constants and global state for the waypoint program. They cover file extensions, field
 * separators, record prefixes and the end-of-leg record, as well as static mutable settings such
 * as the debug flags and the single clipboard.
 */
package BraroRen;

public final class WayPointDefs {
	
	public static final String DEGREE_SYMBOL = "\260";
	public final static String MINUTE_SYMBOL = "'";
        
	// no loaded file
	public final static String NO_FILE = "No file";

	// default owner for new files
	public final static String DEF_OWNER = "Anonymous";

	public final static String IndexFile_SEP = ";";
	// used in file recs
	public final static String FLD_SEP = ";";
	/**
	 * Char form of FLD_SEP; the two must stay identical.
	 */
	public final static char FLD_SEP_CHAR = ';';
	
	public final static String COMMENT_CHAR = "#";
	
	// lead the file rec
	public final static String FILEOWNER_PFX = COMMENT_CHAR + " Owner=";
	public final static String DESCRIPTION_PFX = COMMENT_CHAR + " Description=";

    public final static String NO_FILE_FOUND = "No File found";
	
    public final static String END_LEG = "End Of Leg";
    /**
     * Built from FLD_SEP, so changing the separator changes this record too. Its first two fields
     * are both END_LEG.
     */
    public final static String END_LEG_REC = END_LEG + FLD_SEP + END_LEG + FLD_SEP + "0;0;N;0;0;E;NONE";

	public final static String IndexFileExt = ".idx";

	public final static String WayPointFileExt = ".wps";
	
	public final static String TopLevelIdxExt = ".TOP";

	public final static String WorkDesc = "Select and copy waypoints from other lists to this one using the CopyToWork button.";
 
	/**
	 * Null until some code assigns it.
	 */
	public static ShowPositions workSP = null;

	/**
	 * One clipboard instance is shared by the whole program through this static field.
	 */
	public static WPClipboard wpClipboard = new WPClipboard();
	
	/**
	 * Null until a type is assigned.
	 */
	public static String GPS_Type = null;

	public final static String GARMIN = "Garmin";
	public final static String MICROLOGIC = "Micrologic";
	public final static String MAGELLAN = "Magellan";

	/**
	 * When true, Positions.add prints every added position.
	 */
	public static boolean debug = false;
	public static boolean plot_debug = false;

}
