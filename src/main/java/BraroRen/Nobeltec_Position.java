/*
 * Parses one Nobeltec record of the form name|deg min dir deg min dir [extra ...] into a Position.
 * The text before the first separator is the waypoint name, and the rest is split on spaces into
 * degrees, minutes and direction for latitude, then for longitude. Extra tokens after these six
 * mark a track point rather than a route point, and they are appended to the waypoint name.
 */
package BraroRen;

import java.util.StringTokenizer;

/** position from Nobeltec
 */
 
public class Nobeltec_Position extends Position
{
  static int nxtWPnbr = 1;
  public static final String NtecSep = "|";
  static boolean firstTime = true;
  
  /**
   * The record must contain NtecSep, else BadPositionException is thrown; the text before it is
   * the waypoint name.
   */
  public Nobeltec_Position(String rec)
  throws BadPositionException
  { super(0, 0.0, "N", 0, 0.0, "W");
    
    if (rec == null) throw new BadPositionException("null record");

    if (WayPointDefs.debug) System.out.println("Position recd: "+rec);
    
    aRoute = "Nobeltec ";

    int degLat = 1;
    int degLong = 1;
    double minLat = 1.0;
    double minLong = 1.0;
    String dirLat = "N";
    String dirLong = "E";
	// Only the first separator counts, so later '|' characters stay in the space-split part.
	int ix = rec.indexOf(Nobeltec_Position.NtecSep);
	if (ix < 0) throw new BadPositionException("No "+NtecSep+" in "+rec);
	wpName = rec.substring(0,ix);
	
	StringTokenizer st =
	  new StringTokenizer(rec.substring(ix+1), " ");
	// Six space-separated tokens are needed after the separator; consecutive spaces count as one.
	if (st.countTokens() < 6)
	  throw new BadPositionException("Too few fields "+st.countTokens()+" in "+rec);
	
	// Latitude degrees must be an integer here, so "12.5" throws NumberFormatException.
	degLat = Integer.parseInt(st.nextToken());
	minLat = Double.parseDouble(st.nextToken());
	dirLat = st.nextToken();
	
	degLong = Integer.parseInt(st.nextToken());
	minLong = Double.parseDouble(st.nextToken());
	dirLong = st.nextToken();
	
	// extra fields after the position mark a track point
	if (st.countTokens() > 0)
	{
	  // Resets comments to one space, so the appended tokens are separated from the name.
	  comments = " ";
      aRoute = aRoute + "track";
    }
    else
    {
      aRoute = aRoute + "route";
    }
	
	while (st.countTokens() > 0)
	{
	  // Each extra token is added with a trailing space; "WP1|12 30.5 N 61 15.0 W 1 2" yields
	  // wpName "WP1 1 2 " and route "Nobeltec track".
	  comments += st.nextToken() + " ";
	}
	wpName += comments;

	if (WayPointDefs.debug)
	  System.out.println("Lat="+degLat+" "+minLat+dirLat+
		                 ", Long="+degLong+" "+minLong+dirLong);

    // The parsed values are passed to setPosition after the super call.
    setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
  }
}
