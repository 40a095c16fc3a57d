package BraroRen.GPSDevices.Micrologic;

import SyviVel.GetInput;
import SyviVel.ShowMsgBox;

import SerialComm.SerialConnection;
import SerialComm.SerialConnectionException;
import SerialComm.SerialParameters;

import BraroRen.GPSDevices.GPSInterface;
import BraroRen.GPSDevices.SerialCommException;
import BraroRen.GPSDevices.TransferAbortedException;
import BraroRen.Position;
import BraroRen.Positions;

import java.awt.Cursor;
import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the Micrologic specific aspects of the
 * serial data transfer.  The unit talks NMEA 0183 sentences:
 * '$', the fields, '*', the checksum in two hex digits, then CR LF.
 * <P> Waypoints go as $GPWPL (the form Position reads and writes in its
 * NMEA parse mode), routes as $GPRTE (the form of the .NMEA files) and
 * track points as $GPGLL.  A read sends the query $IIGPQ,xxx and collects
 * the answer; a write just sends the sentences.
 */
public class MicrologicGPSInterface extends GPSInterface {
	final String GPSDownLoadFN = "GPSDownLoad.wps";
	final String GPSTrackLogFN = "GPSTrackLog.wps";
	final String GPSDownLoadDesc = "Waypoints downloaded from Micrologic GPS ";
	final String TrackLogRte = "GPS Track log";

	/** The program's MaxWPPerRoute */
	public final int MAXWPperRoute = 50;
	/**
	 * One polling step when reading. The total wait is bounded by timeOutms.
	 */
	final int WaitTime = 50;	// wait loop time in milliseconds

	// NMEA sentence parts
	static final byte StartChar = (byte)'$';
	static final char CkSumChar = '*';
	static final byte CRChar = 0x0d;
	static final byte LFChar = 0x0a;
	static final String SepCharS = ",";
	/** offset of the sentence id, after '$' and the 2 character talker, e.g. WPL in $GPWPL */
	static final int Sent_ID_disp = 3;
	static final String WPL_Sent_ID = "WPL";
	static final String RTE_Sent_ID = "RTE";
	static final String GLL_Sent_ID = "GLL";
	/** the query: talker II (the program) asks the GP unit for the sentences named after the comma */
	static final String QueryPrefix = "$IIGPQ,";
	/**
	 * NMEA allows 82 characters with the '*hh' and CR LF, so 77 from the '$' up to the '*'.
	 * Longer routes are sent in several $GPRTE sentences.
	 */
	static final int MaxSentLength = 77;

	/** formats for the degrees and minutes of a $GPGLL, as Position writes a $GPWPL */
	final DecimalFormat latForm = new DecimalFormat("00");
	final DecimalFormat longForm = new DecimalFormat("000");
	final DecimalFormat minForm = new DecimalFormat("00.000");

	private SerialParameters parameters = new SerialParameters();
	// serialconnection does the comm to the gps
	private SerialConnection connection;

	/**
	 * The note shown while the unit is sending. A RunGPSJob disposes of it 40 seconds after it
	 * is shown.
	 */
	ShowMsgBox smb;

	static final boolean debug = false;

	/**
	 * Matches MAXWPperRoute.
	 */
	public int getMaxWPperRoute() {
		return MAXWPperRoute;
		}

	//***************************************************************
	/**
	 *   this is the routine that uses serial I/O.
	 * <P> Opens the port and waits for the unit's first sentence.
	 * A unit sends its position about once a second, so it waits up
	 * to twice the timeout.
	 */
	public void openGPS(Frame f, String portNm, String baudRt)
			throws SerialCommException {
		Cursor[] preCursor = setWaitCursor(f);	// show wait cursor
		parameters.setPortName(portNm);
		parameters.setBaudRate(baudRt);
		connection = new SerialConnection(f, parameters);
		try {
			connection.openConnection();	// Micrologic must be set to send NMEA
			}
		catch (SerialConnectionException ex) {
			System.err.println("Open port error "+ex+"\n on port: "+parameters.getPortName());
			resetCursor(f, preCursor);	// restore cursors
			throw new SerialCommException("openGPS: open port error, "+ex);
			}
		// To get here openConnection() was successful.  Port connection ok
		String s = null;
		int lpCnt = 0;
		while (s == null && lpCnt++*WaitTime <= 2*timeOutms) {
			s = getNextSentence();
			}
		resetCursor(f, preCursor);
		if (s == null) {
			System.err.println("openGPS: no NMEA sentence from "+parameters.getPortName());
			throw new SerialCommException("openGPS: no NMEA sentence received");
			}
		if (debug)
			System.out.println("openGPS recvd: "+s);
		}	// end of openGPS


	//***************************************************************
	//    the following deal with serial I/O to the Micrologic
	/**
	 * readBytes[0..wrtPtr) holds the bytes received but not yet returned as sentences.
	 */
	private byte[] readBytes = new byte[4000];
	private int wrtPtr = 0;

	/**
	 * Returns the next sentence from the unit, from its '$' up to its CR LF, or null when no
	 * whole sentence has come in after one WaitTime wait.
	 */
	String getNextSentence() {
		String s = findSentence();
		if (s == null) {
			wrtPtr = connection.getBytes(readBytes, wrtPtr);
			s = findSentence();
			if (s == null) {
				try {Thread.sleep(WaitTime);}
				catch (Exception ex) {};
				}
			}
		return s;
		}

	/**
	 * Takes the first whole sentence out of readBytes. Bytes before its '$' are dropped, and the
	 * bytes after its CR LF are moved to the front of readBytes.
	 */
	private String findSentence() {
		int ix = 0;
		while (ix < wrtPtr && readBytes[ix] != StartChar) ix++;
		int iy = ix+1;
		while (iy < wrtPtr-1 && (readBytes[iy] != CRChar || readBytes[iy+1] != LFChar)) iy++;
		String s = null;
		int keep = ix;	// start of the bytes kept for the next call
		if (iy < wrtPtr-1) {
			s = new String(readBytes, ix, iy-ix);
			keep = iy+2;	// skip the CR LF
			}
		System.arraycopy(readBytes, keep, readBytes, 0, wrtPtr-keep);
		wrtPtr -= keep;
		return s;
		}

	/**
	 * Drops what the unit has sent so far, mostly its position reports, until the line has been
	 * quiet for WaitTime, so the sentences read next answer the next query.
	 */
	private void flushBuffers() {
		int lpCnt = 0;
		do {
			wrtPtr = connection.getBytes(readBytes, 0);
			try {Thread.sleep(WaitTime);}
			catch (Exception ex) {};
			} while (wrtPtr > 0 && lpCnt++*WaitTime <= timeOutms);
		wrtPtr = 0;
		}

	/**
	 * Adds the checksum and CR LF to a sentence that starts with '$'. The checksum is the XOR
	 * of the characters between the '$' and the '*', e.g. "$IIGPQ,WPL" goes as
	 * "$IIGPQ,WPL*21" CR LF.
	 */
	static byte[] buildSentence(String s) {
		int ckSum = 0;
		for (int i=1; i < s.length(); i++) {
			ckSum ^= s.charAt(i);
			}
		String hex = Integer.toHexString(ckSum & 0xff).toUpperCase();
		return (s+CkSumChar+(hex.length() < 2 ? "0" : "")+hex+"\r\n").getBytes();
		}

	/**
	 * Sends the query for sentId and collects the answering sentences (those of the ids in
	 * sentIds) until none has come for timeOutms. Other sentences, the unit's position reports,
	 * are passed over. The checksums are stripped.
	 */
	Vector readSentences(String sentId, String[] sentIds)
			throws SerialCommException, TransferAbortedException {
		Vector sentences = new Vector();
		flushBuffers();
		try {
			connection.writeBytes(buildSentence(QueryPrefix+sentId));
			}
		catch (SerialConnectionException ex) {
			System.err.println("query "+sentId+" error "+ex);
			throw new SerialCommException(ex.getMessage());
			}
		long lastTime = System.currentTimeMillis();	// time of the query or the last answer
		while (System.currentTimeMillis()-lastTime <= timeOutms) {
			if (abortXfer) {
				abortXfer = false;
				throw new TransferAbortedException("Reading "+sentId+" aborted after "+sentences.size());
				}
			String s = getNextSentence();
			if (s == null) continue;
			int ix = s.indexOf(CkSumChar);	// strip checksum
			if (ix > 0)
				s = s.substring(0, ix);
			boolean answer = false;
			for (int i=0; i < sentIds.length; i++) {
				if (s.indexOf(sentIds[i]) == Sent_ID_disp) answer = true;
				}
			if (answer) {
				sentences.addElement(s);
				lastTime = System.currentTimeMillis();
				}
			else if (debug)
				System.out.println("passed over: "+s);
			}
		return sentences;
		}

	/**
	 * Tells the user that the unit is sending. The note goes away by itself.
	 */
	private void showSending(Frame f, String what) {
		smb = new ShowMsgBox("Note:", "The GPS is sending its "+what+".\n Please wait...", f, false);
		new RunGPSJob() {
			/**
			 * Waits 40 seconds for the GPS. An interrupt is swallowed and only shortens the wait
			 * before the window is disposed.
			 */
			public void run() {
				try {Thread.sleep(40000);}
				catch (Exception ex) {};
				if (smb != null) {
				 	smb.dispose();	
				 	smb = null;
					}
				}
			};
		}

	/**
	 * Runs a job in its own thread, as GPSDeviceCommunicator.RunGPSJob does.
	 */
	class RunGPSJob implements Runnable {
		/**
		 * The thread starts inside the constructor, so 'new RunGPSJob(){...}' both defines and
		 * launches a job.
		 */
		RunGPSJob() {
			new Thread(this).start();
			}
		/** The default job does nothing; the jobs above replace it. */
		public void run() {
			}
		}

	/**
	 * Parses a $GPWPL sentence in Position's NMEA parse mode, which the caller sets. The name
	 * read is also the GPS name.
	 */
	private Position parseWpt(String s) throws Exception {
		Position p = new Position(s);
		p.setGPSName(p.getName());
		return p;
		}

	//***************************************************************
	/** closes connection on port */
	public void closeGPS() {
		if (connection == null) {
			System.err.println("closeGPS with null connection");
			return;
			}
		connection.closeConnection();
		}

	//*****************************************************************************
	/** Reads Waypoint data from GPS.
	 * <P> Each waypoint gets its number on the unit, the order it came in.
	 */
	public Positions downLoadWpts(Frame f)
			throws SerialCommException, TransferAbortedException {
		showSending(f, "waypoints");
		Positions px = null;
		Cursor[] preCursor = setWaitCursor(f);	// show wait cursor
		int svMode = Position.setParseMode(Position.PARSE_NMEA);
		try {
			Vector sentences = readSentences(WPL_Sent_ID, new String[] {WPL_Sent_ID});
			px = new Positions(sentences.size()+1);
			for (int i=0; i < sentences.size(); i++) {
				Position p = parseWpt((String)sentences.elementAt(i));
				p.setIdxNbr(i+1);
				px.add(p);
				}
			}
		catch (SerialCommException ex) {
			throw ex;	// pass it on
			}
		catch (TransferAbortedException ex) {
			throw ex;
			}
		catch (Exception ex) {
			System.err.println("downLoadWpts() Error: "+ex);
			return null;	// bad read
			}
		finally {
			Position.setParseMode(svMode);
			resetCursor(f, preCursor);
			}
		px.owner = getOwner();
		if (getOwner().equals("")) {
			GetInput gi = new GetInput("Please enter owner name for these waypoints", f, 15, "Set owner");
			px.owner = gi.getResponse();
			}
		px.description = GPSDownLoadDesc+(new Date());
		px.fileName = GPSDownLoadFN;
		return px;
		}

	//*****************************************************************************
	/** Routine to read routes from GPS.
	 * <P> The unit answers with the $GPRTE sentences of its routes and the $GPWPL
	 * sentences of their waypoints. Returns a Hashtable of Positions keyed by the route name.
	 */
	public Hashtable downLoadRtes(Frame f)
			throws SerialCommException, TransferAbortedException {
		showSending(f, "routes");
		Hashtable routes = new Hashtable();
		Cursor[] preCursor = setWaitCursor(f);	// show wait cursor
		int svMode = Position.setParseMode(Position.PARSE_NMEA);
		try {
			Vector sentences = readSentences(RTE_Sent_ID, new String[] {RTE_Sent_ID, WPL_Sent_ID});
			// waypoints first, by name, as the routes only name them
			Hashtable wpts = new Hashtable();
			for (int i=0; i < sentences.size(); i++) {
				String s = (String)sentences.elementAt(i);
				if (s.indexOf(WPL_Sent_ID) == Sent_ID_disp) {
					Position p = parseWpt(s);
					wpts.put(p.getName(), p);
					}
				}
			// get owner name
			String owner = getOwner();
			if (owner.equals("")) {
				GetInput gi = new GetInput("Please enter owner name for these waypoints", f, 15, "Set owner");
				owner = gi.getResponse();
				}
			for (int i=0; i < sentences.size(); i++) {
				String s = (String)sentences.elementAt(i);
				if (s.indexOf(RTE_Sent_ID) != Sent_ID_disp) continue;
				// $GPRTE,n,1,c,RT2,WAY14,...
				StringTokenizer st = new StringTokenizer(s, SepCharS);
				st.nextToken();	// skip over  $GPRTE
				st.nextToken();	//  nbr of sentences
				st.nextToken();	// sentence nbr
				st.nextToken();	//  type of route  "c = complete"
				String rtNm = st.nextToken();	// route name
				// A route sent in several sentences adds to the Positions stored under its name.
				Positions px = (Positions)routes.get(rtNm);
				if (px == null) {
					px = new Positions(MAXWPperRoute);
					px.description = rtNm;
					px.fileName = "Route"+rtNm+".wps";
					px.owner = owner;
					routes.put(rtNm, px);
					}
				while (st.hasMoreTokens()) {
					String wpNm = st.nextToken();
					Position p = (Position)wpts.get(wpNm);
					if (p == null)
						System.err.println("DLRte: no waypoint "+wpNm+" sent for route "+rtNm);
					else
						px.add((Position)p.clone());
					}
				}
			}
		catch (SerialCommException ex) {
			throw ex;	// pass it on
			}
		catch (TransferAbortedException ex) {
			throw ex;
			}
		catch (Exception ex) {
			System.err.println("DLRte: ex "+ex);
			throw new SerialCommException(ex.getMessage());
			}
		finally {
			Position.setParseMode(svMode);
			resetCursor(f, preCursor);
			}
		return routes;
		}

	//***************************************************************
	/** Returns any track log recorded.  Returns null if the read fails
	 * <P> Each point is named by the time in its $GPGLL.
	 */
	public Positions readTrackLog(Frame frm)
			throws SerialCommException, TransferAbortedException {
		showSending(frm, "track log");
		Positions px = null;
		Cursor[] preCursor = setWaitCursor(frm);
		try {
			Vector sentences = readSentences(GLL_Sent_ID, new String[] {GLL_Sent_ID});
			px = new Positions(sentences.size()+1);
			for (int i=0; i < sentences.size(); i++) {
				// $GPGLL,4916.450,N,12311.120,W,225444,A
				String[] flds = getFields((String)sentences.elementAt(i));
				Position p = new Position(Integer.parseInt(flds[1].substring(0,2)),
						Double.valueOf(flds[1].substring(2)).doubleValue(), flds[2],
						Integer.parseInt(flds[3].substring(0,3)),
						Double.valueOf(flds[3].substring(3)).doubleValue(), flds[4]);
				p.setRoute(TrackLogRte);
				p.setName(flds.length > 5 ? flds[5] : "");	// older units send no time
				px.add(p);
				}
			}
		catch (SerialCommException ex) {
			throw ex;	// pass it on
			}
		catch (TransferAbortedException ex) {
			throw ex;
			}
		catch (Exception ex) {
			System.err.println("readTrackLog() Error: "+ex);
			return null;	// bad read
			}
		finally {
			resetCursor(frm, preCursor);
			}
		px.owner = getOwner();
		if (getOwner().equals("")) {
			GetInput gi = new GetInput("Please enter owner name for the tracklog waypoints", frm, 15, "Set owner");
			px.owner = gi.getResponse();
			}
		px.description = GPSDownLoadDesc+(new Date());
		px.fileName = GPSTrackLogFN;
		return px;
		}

	/**
	 * Splits a sentence at its commas, keeping empty fields: "$GPGLL,4916.450,N,12311.120,W,,A"
	 * gives 7 fields, field 5 empty.
	 */
	static String[] getFields(String s) {
		Vector v = new Vector();
		int ix = 0, iy;
		while ((iy = s.indexOf(SepCharS, ix)) >= 0) {
			v.addElement(s.substring(ix, iy));
			ix = iy+1;
			}
		v.addElement(s.substring(ix));
		String[] flds = new String[v.size()];
		v.copyInto(flds);
		return flds;
		}

	//***************************************************************
	/** Uploads Waypoints to GPS as $GPWPL sentences.
	 */
	public void upLoadWpts(Frame f, Positions posx)
			throws SerialCommException, TransferAbortedException {
		Cursor[] preCursor = setWaitCursor(f);
		int svMode = Position.setParseMode(Position.PARSE_NMEA);	// getRecord gives $GPWPL
		try {
			for (int i=0; i < posx.size(); i++) {
				if (abortXfer) {
					abortXfer = false;
					throw new TransferAbortedException("Writing waypoints aborted after "+i);
					}
				connection.writeBytes(buildSentence(posx.get(i).getRecord()));
				}
			}
		catch (SerialConnectionException ex) {
			System.err.println("upLoadWpts() exception "+ex);
			throw new SerialCommException("upLoadWpts had ex "+ex.getMessage());
			}
		finally {
			Position.setParseMode(svMode);
			resetCursor(f, preCursor);
			}
		}

	//***************************************************************
	/** Uploads Waypoints to GPS track log as $GPGLL sentences.
	 * <P> The points carry no time.
	 */
	public void writeTrackLog(Frame f, Positions posx)
			throws SerialCommException, TransferAbortedException {
		Cursor[] preCursor = setWaitCursor(f);
		try {
			for (int i=0; i < posx.size(); i++) {
				if (abortXfer) {
					abortXfer = false;
					throw new TransferAbortedException("Writing tracklog points aborted after "+i);
					}
				Position p = posx.get(i);
				connection.writeBytes(buildSentence("$GPGLL"
						+SepCharS+latForm.format(p.getDegLatI())+minForm.format(p.getMinLatD())
						+SepCharS+p.getDirLat()
						+SepCharS+longForm.format(p.getDegLongI())+minForm.format(p.getMinLongD())
						+SepCharS+p.getDirLong()
						+SepCharS+SepCharS+"A"));
				}
			}
		catch (SerialConnectionException ex) {
			System.err.println("writeTrackLog() exception "+ex);
			throw new SerialCommException("writeTrackLog had ex "+ex.getMessage());
			}
		finally {
			resetCursor(f, preCursor);
			}
		}

	//***************************************************************
	/** Uploads Route to GPS.
	 * <P> Sends the $GPWPL of each waypoint, then the $GPRTE sentences naming them.
	 */
	public void upLoadRte(Frame f, Positions posx, String rtNm)
			throws SerialCommException, TransferAbortedException {
		Cursor[] preCursor = setWaitCursor(f);
		int svMode = Position.setParseMode(Position.PARSE_NMEA);	// getRecord gives $GPWPL
		try {
			// the names, split to keep each sentence short enough
			Vector parts = new Vector();
			String names = "";
			String rteHdr = SepCharS+"c"+SepCharS+rtNm;	// c = complete route
			for (int i=0; i < posx.size(); i++) {
				if (abortXfer) {
					abortXfer = false;
					throw new TransferAbortedException("Writing routes aborted after "+i);
					}
				connection.writeBytes(buildSentence(posx.get(i).getRecord()));
				String nm = SepCharS+posx.get(i).getName();
				// 99,99 allows for the counts
				if (names.length() > 0 && ("$GPRTE,99,99"+rteHdr+names+nm).length() > MaxSentLength) {
					parts.addElement(names);
					names = "";
					}
				names += nm;
				}
			parts.addElement(names);
			for (int i=0; i < parts.size(); i++) {
				connection.writeBytes(buildSentence("$GPRTE"+SepCharS+parts.size()+SepCharS+(i+1)
						+rteHdr+parts.elementAt(i)));
				}
			}
		catch (SerialConnectionException ex) {
			System.err.println("upLoadRte() exception "+ex);
			throw new SerialCommException("upLoadRte had ex "+ex.getMessage());
			}
		finally {
			Position.setParseMode(svMode);
			resetCursor(f, preCursor);
			}
		}

	//*********************************************************************
	/** Prompts user for a route name.
	 *  Returns "" if user cancels.
	 */
	public String getARouteNm(Frame f) {
		GetInput gi = new GetInput("Enter route name to use:", f, 10, "Write rte");
		return gi.getResponse();	// "" when cancelled
		}
} // MicrologicGPSInterface
