package SyviVel;

import java.lang.reflect.Array;

/**
 * Class containing utility array methods.
 * 
 * <P>
 * 
 * <UL>
 * 
 * <LI> moveBefore Move an array element to a different position in the array
 * 
 * <LI> toString Convert an array into a string. 
 * 
 * </UL>
 */

public class ArrayUtil {
    static final boolean Testing = false;
    
    /**
     * Rearrange the order of the array so the element at position from
     * is placed just before the element at position "to".
     * If from == to or from == to-1, nothing is moved and an
     * "Invalid move" message is printed.
     */
    public static void moveBefore( Object array[], int from, int to) {
	// Moving forward shifts elements from+1..to-1 down one slot, and the saved element fills the
	// gap at to-1. Example: from=1, to=4 on [a,b,c,d,e] gives [a,c,d,b,e].
	if (from < to-1) {
	    Object temp = array[from];
	    int i;
	    for (i=from ; i<to-1; i++) {
		try {
		    array[i] = array[i+1];
		} catch (Exception e) {
		    System.err.println("OutofBnds i: " + i);
		    return;
		}
	    }
	    array[to-1] = temp;
	} else if (from > to) {
	    // Moving backward shifts elements to..from-1 up one slot, and the saved element lands at
	    // to. Example: from=3, to=1 on [a,b,c,d,e] gives [a,d,b,c,e].
	    Object temp = array[from];
	    for (int i=from-1; i >= to; i--) {
		try {
		    array[i+1] = array[i];
		} catch (Exception e) {
		    System.err.println("OutOfBnds i: " + i);
		    return;
		}
	    }
	    array[to] = temp;
	} else
	    System.err.println("Invalid move " + from + " vs " + to);
    }

    /**
     * Return the contents of any type of array as a string.
     * Checks for nulls.
     */
    public static String toString(Object o) {
        if (o == null)
          return "null";
	// A primitive array cannot be cast to Object[], so it is read through java.lang.reflect.Array,
	// which boxes each element.
	boolean isObjArray = !o.getClass().getComponentType().isPrimitive();
        StringBuffer sb = new StringBuffer();
        sb.append("[");
	if (isObjArray) {
	    for (int idx=0,last=((Object [])o).length; 
		      idx<last; idx++) {
		Object oo = ((Object [])o)[idx];
		// A nested array recurses, so each row prints as its own bracketed list.
		if (oo == null)
		  sb.append("null");
		else if (oo.getClass().isArray()) // [][] case
		  sb.append(toString(oo));
		else
		  sb.append(oo.toString());
		if (idx < last-1)
		  sb.append(", ");
	    }
	} else {
	    for (int idx=0,last=Array.getLength(o); 
		      idx<last; idx++) {
		sb.append(Array.get(o, idx).toString());
		if (idx < last-1)
		  sb.append(", ");
	    }
	}
	sb.append("]");
	return sb.toString();
    }

}
