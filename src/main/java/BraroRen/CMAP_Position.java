package BraroRen;

import java.util.StringTokenizer;

/**
 * A position read from a CMAP record. The fields are separated by
 * the | character: longitude and latitude as signed hex values
 * (after a one character prefix), then the waypoint name.
 * Waypoints without a name get one of the form CMAP_WP_<nbr>.
 **/

public class CMAP_Position extends Position {

/**
 * Static, so generated name numbers keep rising across every record parsed while the program runs.
 */
static int nxtWPnbr = 1;	// when waypoints don't have names, we assign one here

public CMAP_Position (String s)
			throws BadPositionException {

	// Placeholder coordinates; the real position is set by setPosition at the end.
	super (0, 0.0, "N", 0, 0.0, "W");

	if (s == null)
	  throw new BadPositionException ("null record");

	if (WayPointDefs.debug)
	   System.out.println("Position recd: "+s);
	aRoute = "CMAP route" ;
	String dirLat = "N";
	String dirLong = "E";
	// StringTokenizer merges adjacent separators, so an empty field is skipped rather than
	// returned as a blank token.
	StringTokenizer lex = new StringTokenizer (s, CMAPDefs.CMAP_Fld_Sep);
	// At least five fields are required, although only the first three are read.
	if (lex.countTokens() < 5) {
	  throw new BadPositionException("Too few fields "+lex.countTokens());
	}
		// the Longitude
	s = lex.nextToken();
	// Parse errors here surface as NumberFormatException, not BadPositionException.
	long longpos = Long.parseLong(s.substring(1),  16);
	// A leading hex digit of 8-F marks a negative value. It is two's complement over the digit
	// count, so "xFFFFFF00" gives 0xFFFFFF00 - 0x100000000 = -256. More than eight digits would
	// overrun the zero string.
	if ("89abcdefABCDEF".indexOf(s.substring(1,2)) > -1) {
	   // then we have a negative longitude!
	   longpos = longpos - Long.parseLong("1"+"00000000".substring(0, s.length() -1), 16);
	}
	if (longpos < 0) {
		dirLong = "W";
		longpos *= -1;
	}

		// the Latitude
	s = lex.nextToken();
	long latpos = Long.parseLong(s.substring(1),  16);
	if ("89abcdefABCDEF".indexOf(s.substring(1,2)) > -1) {
	   // then we have a negative latitude!
	   latpos = latpos - Long.parseLong("1"+"00000000".substring(0, s.length() -1), 16);
	}
	if (latpos < 0) {
		dirLat = "S";
		latpos *= -1;
	}

		// the Waypoint name, check for a name or assign one here
		// of the form: "CMAP_WP_<nbr>"
	s = lex.nextToken();
	// The first character is a prefix, so a one-character field means no name.
	if (s.length() > 1) {  // has a name, that is, not a blank!
	  wpName = s.substring(1);
	} else {
	  wpName = "CMAP_WP_"+nxtWPnbr++;
	}

	double fmin = ((double)latpos) / CMAPDefs.HunMin;  // change to hundredths of minutes
	double longmin = ((double)longpos) / CMAPDefs.HunMin;

	int latdeg = (int) (fmin / 6000.0);
	// Example: 305050 hundredths gives 50 degrees and (305050 - 300000) / 100 = 50.50 minutes.
	fmin = (fmin - latdeg * 60 * 100) / 100.0;

	int longdeg = (int) (longmin / 6000.0);
	longmin = (longmin - longdeg * 60 * 100) / 100.0;

	if (WayPointDefs.debug)
	   System.out.println ("Lat="+latdeg+" "+fmin+dirLat+", Long="+longdeg+" "+longmin+dirLong);
	setPosition (latdeg, fmin, dirLat, longdeg, longmin, dirLong);
}

}
