package BraroRen;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CandD {

  public double courseT;
  public double courseM;
  public double distance;
  public String direction; // quadrant, e.g. "NE"
  /**
   * Below this great circle distance the rhumb line course is used instead.
   */
  private static final double MinDistForRhumbLn = 600; // 10 degrees * 60 minutes per degree
  private static final double ShortDistanceFor3Places = .1;
  private static final double DegToRad = 0.017453292519943295;
  private static final double RadToDeg = 57.29577951308232;
  private static final double MinutesPerRad = 3437.7467707849396;
  private DecimalFormat decForm;
  private DecimalFormat decForm2;
  private DecimalFormat decForm3;

  public String toString () {
    // Formatters are created on first use; NumberFormat follows the default locale, including
    // grouping separators.
    if (decForm == null) {
	decForm = new DecimalFormat("000");
	decForm2 = (DecimalFormat) NumberFormat.getNumberInstance();
	decForm2.setMaximumFractionDigits(2);
	decForm3 = (DecimalFormat) NumberFormat.getNumberInstance();
	decForm3.setMaximumFractionDigits(3); // for short distances
    }
    String strTmp = null;
    if (distance < ShortDistanceFor3Places) {
	strTmp = decForm3.format(distance);
    } else {
	strTmp = decForm2.format(distance);
    }

    // The "000" pattern pads the course, e.g. 45 becomes "045".
    return "Course: "+decForm.format(courseT)+"\u00B0"+"T"+	// the "\u00B0" is a degree symbol
	", Distance: "+strTmp+" nm"+"   "+direction;
  }

  public CandD (double cT, double cM, double d, String dir) {
	courseT = cT;
	courseM = cM;
	distance = d;

	direction = dir;
  }

  public CandD (Position p, Position p2) {

	CandD cd = compGreatCircle (p, p2);
	courseT = cd.courseT;
	courseM = cd.courseM;
	distance = cd.distance;
	direction = cd.direction;
  }

  /**
   * Anything other than "N" maps to "N".
   */
  static String oppositeLat (String s) {
	if (s.equals("N"))
	   return "S";
	return "N";
  }

  /**
   * Computes the course and distance from p to op. The great circle
   * distance is used; when it is shorter than MinDistForRhumbLn the
   * rhumb line course replaces the great circle course. Both courses
   * are computed as positive angles and then adjusted for the quadrant
   * of the direction of travel.
   * @param p the From position
   * @param op the TO or OtherPosition
   */
  public static CandD compGreatCircle (Position p, Position op) {

	double dDLo, dDLa, dMLa;
	// Opposite hemispheres add their longitudes, taking the shorter way round: 170E to 170W gives
	// 340, so 20 degrees.
	if (p.getDirLong().equals(op.getDirLong())) {
	   dDLo = Math.abs (p.decDegLong() - op.decDegLong());
	} else {
	     // left as a positive
              dDLo = p.decDegLong() + op.decDegLong();
	      if (dDLo > 180.0)
		   dDLo = 360.0 - dDLo;
	}
	dDLa = dMLa = 0.0;
	if (p.getDirLat().equals(op.getDirLat())) { // true if the lats have same signs
		dDLa= Math.abs(p.decDegLat()-op.decDegLat()); // the latitude difference
		dMLa= (p.decDegLat()+op.decDegLat())/2.0;
	} else {
		// Crossing the equator, the change is the sum of both latitudes.
		dDLa = p.decDegLat() + op.decDegLat(); // is now latitude change
		dMLa= Math.abs(p.decDegLat()-op.decDegLat())/2.0;
	}

   // the other latitude is negated when the latitudes are on opposite sides of the equator
   double dLat = 1.0;
   // Latitudes are treated as magnitudes, so the sign of op's latitude relative to p's comes from
   // dLat.
   if (!p.getDirLat().equals(op.getDirLat())) // oposing direction
       dLat = -1.0;

   double radlatP = p.radDegLat();
   double radlatOp = op.radDegLat();

   double radLong = dDLo * DegToRad;
   double radDLat = dDLa * DegToRad;
   double radLatMid = dMLa * DegToRad;

   // great circle distance in nautical miles
   double dRun = Math.acos (
	Math.sin (radlatP) * Math.sin (dLat * radlatOp)
		+ Math.cos (radlatP) * Math.cos (dLat * radlatOp) * Math.cos (radLong))
		* MinutesPerRad;
   // atan only returns -90..90 degrees; the quadrant code below turns this into a full 0..360
   // course.
   double cClin = Math.atan (
		Math.sin (radLong)
			/ (Math.cos (radlatP) * Math.tan (dLat * radlatOp) - Math.sin (radlatP) *
						Math.cos (radLong))) * RadToDeg;
   double dClin = 90.0; // due east or west when there is no latitude change
   // Avoids dividing by zero for due east or west travel.
   if (radDLat != 0.0)
   	dClin = Math.atan (Math.cos (radLatMid) * radLong / radDLat) * RadToDeg;

   if (WayPointDefs.debug)
       System.out.println ("compGreatCircle: (Before) Course(Bowditch): "+cClin+
		",  Course2(rhumb): "+dClin);

   double dCourse = Math.abs (cClin);

   String quadrantLat;
   // Same hemisphere: moving from a higher to a lower latitude heads toward the equator. With
   // equal latitudes p's hemisphere is used.
   if (!p.getDirLat().equals(op.getDirLat())) {
	quadrantLat = op.getDirLat();
   } else if (p.decDegLat() > op.decDegLat()) {
	quadrantLat = oppositeLat (op.getDirLat());
   } else quadrantLat = p.getDirLat();
   // The great circle course heads toward p's pole when cClin is positive and away when it is
   // negative, whatever op's latitude. Due north or south (cClin 0) keeps the quadrant above.
   if (dRun >= MinDistForRhumbLn && cClin != 0.0)
	quadrantLat = cClin > 0 ? p.getDirLat() : oppositeLat (p.getDirLat());

		// set the longitude portion of the quadrant
   String quadrantLong;
   if (p.getDirLong().equals(op.getDirLong())) {
	if (op.decDegLong() > p.decDegLong())
	    quadrantLong = p.getDirLong();
	else quadrantLong = oppositeLong(p.getDirLong());
    } else {
	// different directions
	if ((p.decDegLong() + op.decDegLong()) < 180.0) {
		// A sum under 180 means the short way crosses the prime meridian toward op's side.
		// Otherwise it crosses the 180 meridian, heading away from op's side.
		quadrantLong = op.getDirLong();
	} else {
	    quadrantLong = oppositeLong(op.getDirLong());
	}

    }

	// change the course based on the quadrant
    if (quadrantLat.equals("S")) {
	// Both courses get the same adjustment, the quadrant of the one chosen below. Example: 30
	// becomes 150 in SE, 210 in SW and 330 in NW.
	if (quadrantLong.equals("E")) {
	    dCourse = 180.0 - dCourse;
	    dClin = 180.0 - dClin;
	} else {
	    dCourse = 180.0 + dCourse;
	    dClin = 180.0 + dClin;
	}
    } else if (quadrantLong.equals("W")) {
	dCourse = 360.0 - dCourse;
	dClin = 360.0 - dClin;
    }
    if (WayPointDefs.debug)
	System.out.println ("compGreatCircle: (After) Course(Bowditch): "+dCourse+
		",  Course2(rhumb): "+dClin);

    if (dRun < MinDistForRhumbLn) {
	dCourse = dClin;  // use the rhumb line
    }
    // The magnetic course is the true course plus p's variation.
    return new CandD (dCourse, dCourse + p.getVariation(), dRun,
			(quadrantLat + quadrantLong));
  }

  static String oppositeLong (String s) {
	if (s.equals("E"))
	   return "W";
	return "E";
  }

}
