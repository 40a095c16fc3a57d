package BraroRen.NavSoftwareInterfaces;

import SyviVel.ErrDialog;
import SyviVel.GetInput;

import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.WPFileRecs;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes MaxSea waypoint files (extension .WPT):
 * 		512 bytes header
 * 		32 bytes per waypoint.
 */
public class MaxSea {

	private MaxSea() {}

	/**
	 * Pull records from a MaxSea file, naming each waypoint
	 * with a prefix and its number.
	 * The record id will have the prefix you wish to use.
	 * Constructs each record in the WPFileRecs passed to this
	 * as a String separated by MaxSeaSepChar.
	 * @param fIn the file to open and read
	 * @param records the vector to fill out
	 * @throws IOException if any occur
	 */
	public static void readMaxSea(String fIn, WPFileRecs records) throws IOException {
		// Reads a 512-byte header, then 32-byte records. A read shorter than 32 bytes ends the
		// loop, so a partial last record is dropped.
		FileInputStream fis = new FileInputStream(fIn);
		byte[] header = new byte[MaxSeaHdrLen];
		byte[] buffer = new byte[MaxSeaWPRecLen];
		byte[] degs   = new byte[4];
		float degLat, degLong;
		String dirLat, dirLong;
		int len, wnbr;
		len = fis.read(header, 0, MaxSeaHdrLen);
		if (len != MaxSeaHdrLen)
			System.err.println ("Error reading header, only read " + len);
		// The header holds the display name's length at offset 4 and the name text from offset 5.
		len = header[DispNameLen];
		String fName = new String(header, DispNameLen+1, len);
		records.filename = fName;
		if (fName.endsWith(MaxSea_Ext))
			fName = fName.substring(0, fName.length()-MaxSea_Ext.length());
		records.description = fName;
		GetInput gin = new GetInput(
			"Waypoint name prefix", new Frame(),
			"Set prefix", "WP_");	// default
		String wnPrefix = gin.getResponse();
		DataInputStream dis = new DataInputStream(
				new ByteArrayInputStream(degs));
		// The stream reads degs directly, so reset() rereads the refilled array for each value.
		dis.mark(4);

		for (wnbr=0; (len = fis.read(buffer, 0, MaxSeaWPRecLen)) >= MaxSeaWPRecLen; ) {
			wnbr++;
			int i;

			// build up the latitude
			for (i = 0; i < 4; i++) {
				// Stored little-endian, but readFloat reads big-endian, hence the reversal.
				degs[i] = buffer[DispDegLat+3-i];		// stored in reverse byte order
				}
			// The flag byte is the float's high byte, so the direction flag is the sign bit.
			// Clearing it leaves the magnitude.
			degs [0] &= StripFlagMask;						// turn off negative flag
			dis.reset();
			// Values are stored in radians; for example, 0.7854 / OneDeg gives 45.0 degrees.
			degLat = dis.readFloat() / OneDeg;

			// now for the longitude part
			for (i = 0; i < 4; i++) {
				degs[i] = buffer[DispDegLong+3-i];
				}
			degs [0] &= StripFlagMask;						// turn off negative flag
			dis.reset();
			degLong = dis.readFloat() / OneDeg;

			dirLat  = (buffer[DispLatDirFlag]&DirFlagMask)==0?"N":"S";
			dirLong = (buffer[DispLongDirFlag]&DirFlagMask)==0?"E":"W";
			String line = fName +
					MaxSeaSepChar + wnPrefix+wnbr +
					MaxSeaSepChar + degLat +
					MaxSeaSepChar + dirLat +
					MaxSeaSepChar + degLong +
					MaxSeaSepChar + dirLong ;
			records.addElement(line);
			}
		fis.close();
		dis.close();
		}



	/**
	 * 12 bytes before and 12 after a waypoint's two 4-byte floats make up the 32-byte record,
	 * putting latitude at offset 12 and longitude at 16.
	 */
	static final byte[] WaypointHdr = {
		2,15,-5,-41,
		1,-41,38,0,
		0,0,0,0};
	static final byte[] WaypointEnd = {
		80,104,53,-71,
		6,0,3,0,
		0,0,0,0};


	static final byte[] Header1 = {
			// 4 strlen
			// 5 file name
			0x4c,0x30,0x30,0x38,0x1a,0x4c,0x69,0x76,
			0x69,0x6e,0x67,0x73,0x74,0x6f,0x6e,0x20,
			0x2d,0x20,0x53,0x61,0x70,0x6f,0x64,0x69,
			0x6c,0x6c,0x61,0x2e,0x57,0x50,0x54,0x10,
			0x13,0x6e,0x7c,0x00,0x2d,0x6e,0x7c,0x00,
			0x54,-15,7,1,2,0,7,1,1,0,
			0x40,0,0,0,0,0,1,0,126,0,
			0x2c,0x6e,0x7c,0x00,0x0c,-21,7,1,
			-41,-111,102,-68,-41,-111,102,-68,0,-22,7,1,-20,0x2c,1,0x10,
			0x43,0,0,0,0x54,-15,7,1,2,0,7,1,
			1,0,0x40,0,0x43,0x3a,0,0x10,-44,-81,
			126,0,-34,-22,7,1,0x10,-20,7,1,0x36,-123,
			0x7d,0,0,0,0,0,0x34,-22,7,1,-34,-22,
			7,1,0x10,-20,7,1,0x36,-123,0x7d,0,0,0,7,1,6,0};
	/**
	 * Header1 plus this zero-filled padding total exactly MaxSeaHdrLen, 512 bytes.
	 */
	static final byte[] Header2 = new byte[MaxSea.MaxSeaHdrLen-Header1.length];

	public static final int MaxSeaHdrLen  = 512;
	public static final int DispNameLen   =   4;
	public static final int DispDegLat    = 12;
	public static final int DispLatDirFlag= 15;
	public static final int DispDegLong   = 16;
	public static final int DispLongDirFlag=19;
	public static final int MaxSeaWPRecLen= 32;
	public static final byte DirFlagMask  = (byte)0x80;
	public static final byte StripFlagMask= 0x7F;
	public static final float OneDeg      = (float)(Math.PI / 180);
	static final String MaxSeaSepChar = "|";

	public static final String MaxSea_Ext = ".WPT";
	/**
	 * Writes the positions to pos.fileName as a MaxSea file:
	 * the file header, then per waypoint a lead block,
	 * latitude, longitude and an end block.
	 */
	public static void writeFile(Positions pos) {

		// for each waypoint, write header, waypoint, end

		String fn = pos.fileName;
		FileOutputStream fos = null;
		// An exception shows an error dialog and closes the file.
		try {
			fos = new FileOutputStream(fn);
			fos.write(Header1);
			fos.write(Header2);
			byte[] degs = new byte[4];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i=0; i < pos.size(); i++) {
				fos.write(WaypointHdr);
				Position p = pos.get(i);
				// Setting 0x80 in the big-endian high byte sets the sign bit. After reverse() it
				// lands at offset 15 or 19, the flag bytes readMaxSea checks.
				float f = (float)p.decDegLat() * OneDeg;
				baos.reset();
				dos.writeFloat(f);
				degs = baos.toByteArray();
				if (!p.directionNorth())
					degs[0] = (byte)(degs[0] | DirFlagMask);
				fos.write(reverse(degs));
				f = (float)p.decDegLong() * OneDeg;
				baos.reset();
				dos.writeFloat(f);
				degs = baos.toByteArray();
				if (p.directionWest())
					degs[0] = (byte)(degs[0] | DirFlagMask);
				fos.write(reverse(degs));
				fos.write(WaypointEnd);
				}
			fos.close();
			System.out.println("MaxSea file: "+fn+" written");
		} catch (Exception ex)
		{try {if (fos != null) fos.close();} catch (IOException e) {}
		 new ErrDialog(new Frame(), "Error writing MaxSea file: "+ex.getMessage());
		 ex.printStackTrace(); };
		}

	/**
	 * Returns a new array holding the bytes of the
	 * given array in reverse order.
	 * @param a the array to reverse
	 */
	static byte[] reverse(byte[] a) {
		byte[] b = new byte[a.length];
		for (int i=0; i < a.length; i++) {
			b[i] = a[a.length-1 - i];
			}
		return b;
		}

	}
