package BraroRen.GPSDevices.Magellan;

import SyviVel.ShowMsgBox;

import BraroRen.GPSDevices.GPSInterface;
import BraroRen.Positions;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Interface for Magellan GPS units.
 * The device operations are not implemented yet; only the
 * packet helpers do any work.
 */
public class MagellanGPSInterface extends GPSInterface {
	
	/**
	 * Every construction shows a modal warning, because the device operations below are empty
	 * stubs.
	 */
	public MagellanGPSInterface() {
		new ShowMsgBox(
				"Warning",
				"Sorry, the interface for Magellan is not done",
				new Frame(),
				true);
		}
	
	public void openGPS			(Frame f, String portNm, String baudRt) {}
	public void closeGPS		() {}
	public void upLoadWpts		(Frame f, Positions pos) {}
	public void upLoadRte		(Frame f, Positions pos, String rteName) {}
	public Positions downLoadWpts(Frame f) {return null;}
	public Hashtable downLoadRtes(Frame f) {return null;}
	public int getMaxWPperRoute	() {return 0;}
	public void writeTrackLog(Frame parent, Positions pos){}
	public Positions readTrackLog(Frame parent) {return null;}
	public String getARouteNm(Frame f) {return "XXXXXX";}
	public String buildGPSName (String name) {
		// the first 6 characters, or all of a shorter name
		return name.substring(0,Math.min(6,name.length())).toUpperCase();
		}

	/**
	 * Packet layout: DLE, Pid, Size, data bytes, checksum, DLE, ETX; the header and the trailer
	 * are 3 bytes each.
	 */
	public static final int PR_LenHdr = 3;
	public static final int PR_DLE = 0;
	public static final int PR_StartCS = 1;		// index of Pid in packet (in this program)
	public static final int PR_Pid = 1;
	public static final int PR_Size = 2;
	public static final int PR_Data = 3;
	public static final int PR_LenTrlr = 3;		// checksum + dle + etx
	public static final byte PR_CheckSumHere = (byte)0xCC;
	/**
	 * The checksum is (256 - (sum & 0xFF)) & 0xFF over Pid, Size and data. Pid 0x0A, Size 2, data
	 * 0x00 0x05 sum to 17, giving 239 (0xEF).
	 */
	public static final int   PR_CheckSumConstant = 256; // (- data) & FF

	public static final byte DLEChar = 0x10;
	public static final byte ETX = 3;

	public static final long SEMI_CIRCLE_FCTR = 0x80000000L;
	public static final double SC_180Degrees = 180.0d;
	/**
	 * There are 2^31 semicircles in 180 degrees, so 90 degrees is 1073741824 semicircles;
	 * SCToDegFctr is the inverse, 180 / 2^31.
	 */
	public static final double DegToSCFctr = SEMI_CIRCLE_FCTR / SC_180Degrees;
	public static final double SCToDegFctr = 8.381903171539307E-8;


	/**
	 * Packet (protocol) IDs
	 */
	public static final byte PidAckByte = 0x06;			// indicates positive acknowledgement
	public static final byte PidNakByte = 0x15;			// indicates negative acknowledgement
	public static final byte PidProtocolArray = (byte)0xFD;	// -3 protocol array
	public static final byte PidProductRqst = (byte)0xFE;		// -2 product request
	public static final byte PidProductData = (byte)0xFF;		// -1 product data

	public static final byte PidCommandData  = 0x0A;	// All commands
	public static final byte PidXferCmplt    = 0x0C;	// (12) 
	public static final byte PidDateTimeData = 0x0E;	// (14) date and time data
	public static final byte PidPositionData = 0x11;	// (17)   position data
	public static final byte PidPrxWptData   = 0x13;	// (19)   proximity wpt
	public static final byte PidRecords      = 0x1B;	// (27)   records
	public static final byte PidRteHdr       = 0x1D;	// (29)   Route header
	public static final byte PidRteWptData   = 0x1E;	// (30)   Waypoint data
	public static final byte PidAlmanacData  = 0x1F;	// (31)   almanac data
	public static final byte PidTrkData      = 0x22;	// (34)   track data
	public static final byte PidWptData      = 0x23;	// (35)   wpt data
	public static final byte PidRteLinkData  = 0x62;	// (98)   route link data
	public static final byte PidTrkHdr       = 0x63;	// (99)   track header
	
	/**
	 * Command IDs
	 */
	public static final byte CmndAbortTransfer =  0x00; // Abort current transfer
	public static final byte CmndTransferAlm   =  0x01;	// all almanac data
	public static final byte CmndTransferPosn  =  0x02;	// current posn
	public static final byte CmndTransferPrx   =  0x03;	// proximity waypoints
	public static final byte CmndTransferRte   =  0x04;	// all route data
	public static final byte CmndTransferTime  =  0x05;	// current time
	public static final byte CmndTransferTrk   =  0x06;	// all track data
	public static final byte CmndTransferWpt   =  0x07;	// all waypoints
	public static final byte CmndTurnOffPwr    =  0x08;	// turn unit off
	public static final byte CmndStartPvtData  =  0x31;	// start pvt data
	public static final byte CmndStopPvtData   =  0x32;	// stop pvt packet


	public static void main(String[] args) {
		if (args.length == 0) {
		  }
	  }


	  /**
	   * The incoming packet needs to be checked.
	   * Computes the checksum over the packet and compares
	   * it with the checksum byte at the end.
	   * Since the point of this operation is to look
	   * for errors in the port communications, this
	   * throws an exception on a bad checksum.
	   * Otherwise, returns a new byte array with the
	   * encoded DLE's replaced by the real thing, followed
	   * by the checksum byte, DLE and ETX.
	   * @exception BadCheckSumException if the checksum is wrong
	   */
	public static byte[] ckInputPacket(byte[] p) throws BadCheckSumException {
		  int cnt = 0;
		  long csum = 0;
		  int i;
		  // A checksum equal to DLE comes doubled, so it starts one byte before the usual place.
		  int csAt = p.length-PR_LenTrlr-(p[p.length-PR_LenTrlr] == DLEChar ? 1 : 0);


		  // get a count of the number of DLE's, from the Pid through
		  // the checksum. We can guess that they will be encoded in
		  // for every odd numbered one.
		  for (i = PR_StartCS; i < p.length-PR_LenTrlr+1; i++) {
			  if (p[i] == DLEChar) cnt++;
			  }
		  // Each doubled DLE adds two to cnt and shrinks the packet by one byte, so cnt/2 bytes
		  // drop out.
		  byte[] dest = new byte[p.length-cnt/2];
		  dest[0] = p[PR_DLE];		// initial character

		  // now move over the packet, collapsing encoded DLE pairs
		  for (i = 1, cnt = 1; i < csAt; i++) {
			  dest[cnt++] = p[i];
			  // Signed bytes are summed, but only the low 8 bits are used below, so the sign does
			  // not matter.
			  csum += p[i];
			  if (p[i] == DLEChar && p[i+1] == DLEChar) {
				  i++;
				  }
			  }
		  // After the loop, i normally indexes the received checksum byte.
		  dest[cnt++] = p[i];		// the check sum byte is moved
		  long cs = (PR_CheckSumConstant - (csum & 0xFF)) & 0xFF;
		  // Masked with 0xFF so that checksums of 0x80 and above compare as unsigned.
		  if (cs != (p[i] & 0xFF)) {
		 	System.err.println(
		 		"Bad checksum: "+
		 		p[i] +" computed: "+
		 		cs + " " + i);
		 	throw new BadCheckSumException("Computed: "+cs+" vs "+
		 									p[i]);
			}
		  // The trailer is written fresh as DLE ETX rather than copied from the input.
		  dest[cnt++] = DLEChar;
		  dest[cnt]   = ETX;
		  return dest;
		  }
	
	  /**
	   * Need to construct an outgoing packet (or maybe
	   * incoming guy). Assume all data is good.
	   * The checksum position holds the PR_CheckSumHere
	   * flag byte; the DLE's are not encoded.
	   * Summary:
	   * 	DLE
	   * 	Pid
	   * 	Size of data packet
	   *    data[] bytes
	   * 	  checksum flag byte
	   * 	DLE
	   * 	ETX
	   */
	public static byte[] buildPacket(byte pid, byte[] data) {
		// Header 3 bytes, data, then a 3-byte trailer. For example, 4 data bytes give a 10-byte
		// packet; null data gives 6.
		byte[] bb = new byte[PR_Data + (data==null?0:data.length)+PR_LenTrlr];
		bb[PR_DLE] = DLEChar;
		bb[PR_Pid] = pid;
		// The size fits in one byte, so data longer than 255 bytes wraps.
		bb[PR_Size] = (byte)(data==null?0:data.length);
		int cnt = PR_Data;
		if (data != null) for (int i = 0; i < data.length; i++) bb[cnt++] = data[i];
		// This is a placeholder only. genCheckSum overwrites it and adds DLE stuffing, so pass the
		// result through genCheckSum before sending.
		bb[cnt++] = PR_CheckSumHere;	// trigger for generate check sum
		bb[cnt++] = DLEChar;
		bb[cnt]   = ETX;
		return bb;
		}
	    
	    
	    /**
	     * Constucts a nice byte array, encodes it and
	     * hands it back to be sent.
	     * @param ackId Id of packet being ackknowledged
	     */
	    public static byte[] buildACK(byte ackId) {
		// Seven bytes: DLE, ACK, size 1, ackId, checksum, DLE, ETX. genCheckSum fills in the
		// checksum and doubles any DLE.
		byte[] packet = new byte[PR_LenHdr+1+PR_LenTrlr];
		packet[PR_DLE] = DLEChar;
		packet[PR_Pid] = PidAckByte;
		packet[PR_Size]= 1;
		packet[PR_Size+1] = ackId;
		packet[PR_Size+2] = PR_CheckSumHere;
		packet[PR_Size+3] = DLEChar;
		packet[PR_Size+4] = ETX;
		return genCheckSum(packet);
		}

	  /**
	   * Assume all checksums have been checked, fine, etc.
	   * given our data array of something (from a buildPacket),
	   * it then encodes every DLE in the data as DLE, DLE and
	   * generates a checksum that replaces the flag byte.
	   * @param p packet to generate checksum for
	   * @return output packet
	   */
	public static byte[] genCheckSum(byte[] p) {
	  long csum = 0;
	  int i;
	  int cnt = 0;
	  // Every DLE from Pid through the data gets a second copy, so the output grows by one byte
	  // per DLE.
	  for (i = PR_StartCS; i < p.length-PR_LenTrlr; i++) if (p[i] == DLEChar) cnt++;
	  byte[] dest = new byte[p.length+cnt];
	  cnt = 1;
	  dest[0] = p[PR_DLE];

	  for (i = PR_StartCS; i < p.length-PR_LenTrlr; i++) {
		// The sum is taken once per original byte, before stuffing, which matches how
		// ckInputPacket sums.
		csum += p[i];
		dest[cnt] = p[i];
		// insert extra DLE
		if (p[i] == DLEChar) dest[++cnt] = DLEChar;
		cnt++;
		  }
	  // Not masked. When the low byte of the sum is 0, cs is 256 and the byte cast gives 0, the
	  // same result as masking.
	  long cs = PR_CheckSumConstant - (csum & 0xFF);
	  dest[cnt++] = (byte)cs;
	  // a checksum equal to DLE is doubled too
	  if ((byte)cs == DLEChar) {
		dest = Arrays.copyOf(dest, dest.length+1);
		dest[cnt++] = DLEChar;
		}
	  dest[cnt++] = DLEChar;
	  dest[cnt]   = ETX;
	  return dest;
	  }

}
