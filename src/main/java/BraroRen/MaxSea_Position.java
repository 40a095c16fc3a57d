/*
 * Parses one '|' separated MaxSea record into a Position, recording its route and waypoint name
 * and converting its decimal degree coordinates to degrees and minutes.
 */
package BraroRen;

import java.util.StringTokenizer;

/** position from MAXsea
 */
 
public class MaxSea_Position extends Position
{
  public MaxSea_Position(String rec)
  throws BadPositionException
  { super(0, 0.0, "N", 0, 0.0, "W");
    
    if (rec == null) throw new BadPositionException("null record");

    if (WayPointDefs.debug) System.out.println("Position recd: "+rec);
    
    int degLat = -1;
    int degLong = -1;
    double minLat = -1.0;
    double minLong = -1.0;
    String dirLat = "N";
    String dirLong = "E";

	// StringTokenizer merges consecutive separators, so an empty field is dropped and later fields
	// shift left.
	StringTokenizer st =
	  new StringTokenizer(rec, "|");
	// Six fields are needed: route, waypoint name, decimal latitude, latitude direction, decimal
	// longitude, longitude direction.
	if (st.countTokens() < 6)
	  throw new BadPositionException("Too few fields "+st.countTokens());
	
	String tok = st.nextToken();
	aRoute = tok;
	
	wpName = st.nextToken();
	
	tok = st.nextToken();
	// A malformed number throws NumberFormatException, not BadPositionException.
	double theLatD = Double.parseDouble(tok);

	dirLat = st.nextToken();
	
	tok = st.nextToken();
	double theLongD = Double.parseDouble(tok);

	dirLong = st.nextToken();
	
	degLat = (int)theLatD;
	// The fraction becomes minutes, for example 12.5 gives 12 degrees and 30.0 minutes.
	minLat = (theLatD - degLat) * 60.0;
	degLong = (int)theLongD;
	minLong = (theLongD - degLong) * 60.0;

	if (WayPointDefs.debug)
	  System.out.println("Lat="+degLat+" "+minLat+dirLat+
		                 ", Long="+degLong+" "+minLong+dirLong);

    // The parsed values are passed to setPosition after the super call.
    setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
  }
}
