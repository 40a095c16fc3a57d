package BraroRen;

import java.util.Vector;

/**
 contains a vector of all records in a file,
 plus a position factory class corresponding to the file's position format
 as well as various info about the data/file

 */

public class WPFileRecs extends Vector {
	
	/**
	 * Each element is one raw record String, later parsed through pf.
	 */
	public String owner = "";
	public String filename = "";
	public String description = "";
	public PositionFactory pf;
	public boolean isNew = false;
	public boolean notFound = false;

	/**
	 * Default factory stays in use until the file's format replaces it.
	 */
	public WPFileRecs() {
		// start with the default pf.  This may be changed later when format is indicated in the file
		pf = new PositionFactory();
	}
	
	public void setPositionFactory(PositionFactory pf) {
		this.pf = pf;
	}
	
}
