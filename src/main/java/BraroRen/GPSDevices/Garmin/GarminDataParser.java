package BraroRen.GPSDevices.Garmin;

import SyviVel.ShowMsgBox;

import BraroRen.Position;
import BraroRen.Positions;

import java.awt.Frame;

/**
 This abstract class and sub-classes for specific product types factor out
 the issues of what goes in waypoint data records and routes
 for the Garmin Family of GPSs and supported protocols.
 */

public  abstract class GarminDataParser {
  /**
   * Read by buildRteHdr for the route description. When it is null, a default header text is used
   * instead.
   */
  Positions rtePos = null;  // for passing names up and down
  // abstracted because data rec size and format may be different
  public abstract Position parseDataRec(byte [] ba, int os);
  public abstract int parseRouteHdr ( byte[] buf, int os );
  public abstract String parseRouteHdrCmnt ( byte[] buf, int os );
  public abstract Position parseTrackLogRec(byte [] ba, int os);
  public abstract byte [] buildTrackLogRec( Position pos);
  public abstract byte [] buildRteHdr ( String rtNm);
  public abstract byte [] buildWptRecord ( Position pos);
  public abstract int getMaxRoutes();
  
  // for passing names up and down
  public void setPositions( Positions ps) { rtePos = ps; }

  boolean debug = false;
  
  public void setDebug ( boolean b) { debug = b; }
  
  /**
   Return a data parser that depends on product ID and sw version of the device.
   @param pId the product Id for this model.
   @param swVersion the software version number.  Some models differ by sw version.
   @return the parser or null if unknown product type. Shows warning window.
   */
  public static GarminDataParser getRecordParser ( int pId, int swVersion )
  {
    // The first group of product IDs always uses the 58-byte D100 waypoint layout. The second
    // group uses the 60-byte D103 layout.
    switch ( pId ) {
		  case 41:
      case 47:
      case 55:
      case 59:
      case 61:
      case 62: 
      case 74: {
		  ParseD103D201 gdp = new ParseD103D201();
		  gdp.useD100 = true;
	   	return gdp; }
      case 73:
			case 87:
			case 95:
			case 96:
      case 97:
	 		case 100:
			case 105:
			case 106: 
			{ return new ParseD103D201(); }
			case 77: {
				ParseD103D201 gdp = new ParseD103D201();
				// Model 77 depends on software version: version 300 gets D100, while 301 and above
				// get D103.
				if (swVersion < 301) gdp.useD100= true;
			 	return gdp; }
			// An unknown ID shows a modal warning and returns null, so callers must check the
			// result before use.
			default: {
				System.err.println("GarminDataParser - unknown Product Id " + pId);
				new ShowMsgBox("Warning", "Unknown Garmin product id: " + pId, new Frame(), true);
				return null;
			}
		}
	}
}
