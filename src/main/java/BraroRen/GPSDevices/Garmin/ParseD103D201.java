package BraroRen.GPSDevices.Garmin;

import BraroRen.GPSDevices.GPSInterface;
import BraroRen.Position;

import java.util.Date;

/**
 Layout for waypoint data records (D100, D103),
 route header records (D201) and track log records (D300).
 D100 records lack the symbol and display bytes of D103.
 */

 class ParseD103D201 extends GarminDataParser {
    boolean useD100 = false;
  final int maxRtes = 20;
  public int getMaxRoutes() { return maxRtes; }  
   
	private final String NewTrkHdr = "&NTRK=";  // header text flag for track log point

  /**
   * Waypoint layout: bytes 0-5 id, 6-9 latitude, 10-13 longitude, 14-17 unused, 18-57 comment.
   * D103 adds the symbol at 58 and the display byte at 59.
   */
  final int D103IdentS = 0; // waypoint abbreviated name
  final int D103IdentL = 6;  //  null (0x00) terminated string
  final int D103SCLatS= 6;  // record offset for latitude WG84 sc "semicircles" (Int32)
  final int D103SCLongS = 10;
  final int D103Unused = 14;  // 4 bytes that are unused (?)
  final int D103CmntS = 18;  // mixed case comment
  final int D103CmntL = 40; // padded with nulls maybe not null terminated
  //in D100 product only this totals 58 bytes
  final int D100Length = 58;
  // following are additional in D103 ID. Total 60 bytes
  final int D103SmblS = 58;	// symbol byte
  final int D103DsplS = 59;	// GPS display options
  final int D103Length = 60;
  // maximum comment length
  final int MaxCmntLng = 16;

  public Position parseDataRec( byte [] ba, int os ) {
		String id = GPSInterface.ckNoNulls ( new String ( ba, os+D103IdentS, D103IdentL) );
		long lat = GPSInterface.loadLongLSB ( ba, os + D103SCLatS);
		long lng = GPSInterface.loadLongLSB ( ba, os + D103SCLongS);
		String cmnt = GPSInterface.ckNoNulls ( new String ( ba, os+D103CmntS, D103CmntL) );
		if ( debug ) {
			System.out.println( "parseDR() id=" + id + " Cmnt>" + cmnt + "<");
			System.out.println( "lat= " + lat + " " + Long.toHexString(lat) + " long= " + lng + " " + Long.toHexString(lng) );
		}
		String dirLat="N", dirLong = "E";
		if ( lat < 0 ) { lat = -1*lat; dirLat = "S"; }
		if ( lng < 0 ) { lng = -1*lng; dirLong = "W"; }
		// One semicircle is 180/2^31 degrees, so 2^29 semicircles gives 45.0. The sign was split
		// off above into N/S and E/W.
		double latD = lat * GarminGPSInterface.SCToDegFctr;  // semicircles to degrees
		double longD = lng * GarminGPSInterface.SCToDegFctr;
		Position px = null;
		try {
			px = new Position (latD, dirLat, longD, dirLong);
			String route = cmnt.trim();
			if ( route.length() == 0 ) route = " ";  // route field is required, so use minimum
			px.setRoute( route);
			// The name keeps the GPS id after an &GPS= marker, so id BUOY1 becomes
			// BUOY1&GPS=BUOY1.
			px.setName( id.trim() + "&GPS=" + id.trim() ); // extend fld allows GPS to preserve original
			// D100 records end at byte 58, so the symbol and display bytes are read only for D103.
			if ( !useD100 ) {
		 	px.setGPSSymbol( ba[os+ D103SmblS]);
		 	px.setGPSDisplay( ba[os+D103DsplS]);
			}
		} catch(Exception ex ) { System.err.println ("D103 Position record error " + ex ); }
		return px;
	}
  
	// make data record that will be received by the GPS.
	// string field is responsibility of caller to shorten or pad to length
	public byte [] buildWptRecord( Position pos ) {
		byte [] rec = new byte[useD100? D100Length : D103Length ]; //  not null filled
		GPSInterface.storString ( pos.getGPSName(), rec, D103IdentS, D103IdentL);
		// Multiplies degrees by 2^31/180, so 45.0 gives about 536870912. The cast truncates toward
		// zero, and S and W are then made negative.
		long lat = (long)(pos.decDegLat()*GarminGPSInterface.DegToSCFctr);  // degrees to semicircles
		if ( pos.getDirLat().equals("S")) lat *= -1;
		GPSInterface.storIntLSB ( rec, D103SCLatS, lat); 
		long lng = (long)(pos.decDegLong()*GarminGPSInterface.DegToSCFctr);
		if ( pos.getDirLong().equals("W")) lng *= -1;
		GPSInterface.storIntLSB ( rec, D103SCLongS, lng);
		// The route text goes into the comment field in upper case.
		GPSInterface.storString ( pos.getRoute().toUpperCase(), rec, D103CmntS, D103CmntL);
		if ( !useD100 ) {  // the 60 byte data rec types 
			rec[D103SmblS] = (byte)pos.getGPSSymbol();
			rec[D103DsplS] = (byte)pos.getGPSDisplay();
		}
		return rec;
	}
  final int D201RtNbrS = 0; // 1 byte id for route (0..n)
  final int D201CmntS = 1;
  final int D201CmntL = 20; // null filled, Max 20 char
  final int D201Length = 21;
  // return the route number
  public int parseRouteHdr ( byte[] buf, int os ) {
	  // The comment is printed only when the buffer holds all 20 bytes.
	  if ( debug && buf.length>=os+D201CmntS+D201CmntL) {
		  String cmt = GPSInterface.ckNoNulls ( new String ( buf, os+D201CmntS, D201CmntL) );
  		System.out.println("Rte Hdr comment: >" + cmt + "<");
  	}
  	// Java bytes are signed, so route numbers above 127 come back negative.
  	return (int) buf[os+D201RtNbrS]; // signed
  }

  public String parseRouteHdrCmnt ( byte[] buf, int os ) {
    String cmt = "";
	  // Returns an empty string when the buffer doesn't hold the full 20-byte comment.
	  if ( buf.length>=os+D201CmntS+D201CmntL) {
		  cmt = GPSInterface.ckNoNulls ( new String ( buf, os+D201CmntS, D201CmntL) );
		  if ( debug ) System.out.println("Rte Hdr comment: >" + cmt + "<");
		}
	  return cmt;
	}

  // make the route header with matching numbers of the recs to follow.
  // comment is the description of the route positions if set, else a default text
  public byte [] buildRteHdr( String rtNm) {
    byte [] ba = new byte[D201Length];
 		// rtNm must be an integer string or NumberFormatException is thrown. The cast keeps only
 		// the low 8 bits, so "300" stores 44.
 		ba[D201RtNbrS] = (byte) (new Integer(rtNm).intValue());
    if ( rtePos == null ) {
			GPSInterface.storString( "UPLOADED RTE " + rtNm, ba, D201CmntS, D201CmntL);
  	} else {
			GPSInterface.storString( rtePos.description.toUpperCase(), ba, D201CmntS, D201CmntL);
		}
    return ba;
  }
  
	/**
	 * Track point layout: bytes 0-3 latitude, 4-7 longitude, 8-11 time, 12 the new-segment flag,
	 * for 13 bytes in all.
	 */
	final int D300SCLatS= 0;
	final int D300SCLongS = 4;  // Int32s "semicircles" WG-84
	final int D300TimeS = 8;  // secs since  00:00:00 UTC, Dec 31, 1989
	final int D300NewTrkSeg = 12;  // 0 if contiguous, 1 if new track seg
	final int D300Length = 13;

	final long MSBefore12311989 = 631065600000L; // milliseconds between 12/31/1989 and 1/1/1970 epoch
	// return track record point as a waypoint
	public Position parseTrackLogRec(byte [] ba, int os) {
		long lat = GPSInterface.loadLongLSB ( ba, os + D300SCLatS);
		long lng = GPSInterface.loadLongLSB ( ba, os + D300SCLongS);
		long time = GPSInterface.loadLongLSB ( ba, os + D300TimeS);
		byte new_trk =  ba[os + D300NewTrkSeg];
		if ( debug ) {
			System.out.println( "parseTLR() time=" + time+"    newTrk=" + new_trk );
			System.out.println( "lat= " + lat + " " + Long.toHexString(lat) + " long= " + lng + " " + Long.toHexString(lng) );
		}
		String dirLat="N", dirLong = "E";
		if ( lat < 0 ) { lat = -1*lat; dirLat = "S"; }
		if ( lng < 0 ) { lng = -1*lng; dirLong = "W"; }
		double latD = lat * GarminGPSInterface.SCToDegFctr;
		double longD = lng * GarminGPSInterface.SCToDegFctr;
		Position px = null;
		try {
			px = new Position (latD, dirLat, longD, dirLong);
			px.setRoute( "GPS Track log");
			// Scales the seconds to milliseconds and shifts them by the epoch offset for
			// java.util.Date.
			Date when = new Date(time*1000 + MSBefore12311989);
			// The name ends in &NTRK= plus the segment flag, and buildTrackLogRec reads the flag
			// back from there.
			px.setName( when.toString() + NewTrkHdr + new_trk );
		} catch(Exception ex ) { System.err.println ("D300 track log Position record error " + ex ); }
		return px;
	}
  
	// make data record that will be received by the GPS.
	public byte [] buildTrackLogRec( Position pos) {
		byte [] rec = new byte[D300Length]; //  not null filled
		long lat = (long)(pos.decDegLat()*GarminGPSInterface.DegToSCFctr);
		if ( pos.getDirLat().equals("S")) lat *= -1;
		GPSInterface.storIntLSB ( rec, D300SCLatS, lat);
		long lng = (long)(pos.decDegLong()*GarminGPSInterface.DegToSCFctr);
		if ( pos.getDirLong().equals("W")) lng *= -1;
		GPSInterface.storIntLSB ( rec, D300SCLongS, lng);
		// NEED TO SET TIME
		String nm = pos.getName();
		int ix = nm.indexOf(NewTrkHdr);
		try {
			 // Without the marker the flag byte stays 0, meaning contiguous. If the text after it
			 // isn't a number, the exception is swallowed and the flag byte stays 0 too.
			 if (ix >= 0) rec[D300NewTrkSeg] =(byte) Integer.parseInt(nm.substring(ix+NewTrkHdr.length()));
		} catch(Exception ex) {}  // not all points need to start a new track seg...
		return rec;
	}

  
  
}
