package BraroRen;

/**
 *  A Bad Position Exception is used when loading a Waypoint from file
 *  and a badly formatted position has been read.
 **/
public class BadPositionException extends Exception {
	/**
	 * Kept so toString can return the bare message without the class name prefix.
	 */
	String err;

	public BadPositionException (String s) {
		super(s);
		err = s;
	}

	public String toString () {
		return err;
	}
}
