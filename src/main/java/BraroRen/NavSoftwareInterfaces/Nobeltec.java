/*
 * Converts between this program's Positions and a sectioned text layout, shown in the sample
 * above, where each group opens with a bracketed header holding a ++-delimited ID and is followed
 * by "Key = value" lines. readNobeltec reads the groups in one pass: mark coordinates go into the
 * caller's WPFileRecs and into a map keyed by group ID, route ID lists are saved by route name,
 * and track point blocks become per-track WPFileRecs in nbltecTrks. After the pass, each saved
 * route is resolved through the mark map into Positions in nbltecRtes. writeFile goes the other
 * way, picking route or track layout from the static type field and giving each group a random ID
 * from getUID. All state is static and shared by every call.
 */
package BraroRen.NavSoftwareInterfaces;

import SyviVel.ErrDialog;

import BraroRen.BadPositionException;
import BraroRen.NobeltecPositionFactory;
import BraroRen.Nobeltec_Position;
import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.WPFileRecs;
import BraroRen.WayPointDefs;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

/**** NTEC file format
 [{{FileHeader}}]
 Version = 4.1.353
 Author = Nobeltec Corporation
 Desc = Automatic Export of objects from Nobeltec Visual Mariner
 
 [++3ec49081-1dd2-11b2-922ab41d69e47c51++]
 Name = <route name>
 Type = Route
 CreateTime = 2001-08-13 21:13:18Z
 Hidden = TRUE
 Locked = FALSE
 Desc =
 Color = 0x000000
 DisplayLegRangeBearing = FALSE
 CollShowDirectionArrows = FALSE
 ActiveColor = 0x30ff00
 InactiveColor = 0x000000
 ActiveVesselObjRef = 00000000-0000-0000-0000-000000000000
 Marks = ++35a87a16-1df1-11b2-8814b41d69e47c51++,++35a87a17-1df1-11b2-8815b41d69e47c51++
 
 [++35a87a16-1df1-11b2-8814b41d69e47c51++]
 Name = 35a87a16-1df1-11b2-8814-b41d69e47c51
 Type = Mark
 CreateTime = 1999-10-30 10:22:12Z
 Hidden = TRUE
 Locked = FALSE
 Desc = 
 Color = 0x000000
 LatLon = 29 50.00 N -90 30.00 W
 BmpIdx = 2
 ActiveVesselObjRef = 00000000-0000-0000-0000-000000000000
 ArrivalCircleRadius = 0.050 nm
 NameOffset = -55,10
 DescOffset = -15,20
 ShowName = TRUE
 ShowDescription = FALSE
 RangeCircleColor = 0xff0000
 RangeCircleDisplay Count = 0
 RangeCirclePen Width = 1
 BoundaryCircleOffLimits = None
 RangeCircleRadius = 0.500 nm
 RangeCircleBindToArrivalCircle = FALSE
 MarkRenamed = TRUE
 ExistsOutsideCollection = TRUE
 PlanningLegSOG = 5.0 kts
 NameDisplayMoved = FALSE
 AssociatedTrack = 00000000-0000-0000-0000-000000000000
 TDChain1 =
 TDChain2 =
 AllowDrivingTheAutopilot = TRUE
 *
 ****/

public class Nobeltec {


    /**
     * Suffix added to the file names readNobeltec builds for tracks and routes; main also uses it.
     */
    public static final String Nobeltec_Ext   = ".NTEC";
    /**
     * The two accepted values of type; writeFile matches against them with equals.
     */
    public static final String Route   = "RT",
	                                Track   = "TR";

    /**
     * Chooses the layout writeFile produces; main sets it to Route before writing.
     */
    public static String type = Route;

    // record types, etc.
    static final String     FileHdr    = "[{{FileHeader}}]",
	                                VersionID  = "Version = ",
	                                GroupHdr   = "[",
	                                IDBegins   = "++",
	                                GroupHdrEnd= "++]",
	                                NameRec    = "Name = ",
	                                TypeRec    = "Type = ",
	                                MarkID     = "Mark",
	                                RouteID    = "Route",
	                                TrackID    = "Track",
	                                RangeBrID  = "RangeBearing",
	                                LatLonRec  = "LatLon = ",
	                                MarksRec   = "Marks = ",
	                                TrackMarksBeg = "TrackMarks = {{",
	                                TrackMarksEnd = "}}";

    /**
     * Counts lines read through inReadLine; it is reset for each read and used in messages and
     * default mark names.
     */
    private static int lineNbr = 0;
    /**
     * Copied into the owner of every route and track that is built; nothing shown here changes it.
     */
    private static String owner = "?";

    // routes are: <Name associated with route>; <Vector of positions>
    public static Hashtable nbltecRtes, nbltecTrks;

    /***************************************************************************************/


    public static void readNobeltec( BufferedReader in,
				     WPFileRecs lines) throws IOException, BadPositionException {
	lineNbr = 0;
	// Both result tables stay null unless this file defines a route or track, or when an early
	// return happens, so callers must check for null.
	nbltecTrks = nbltecRtes = null;  // no return info
	String inputLine;
	inputLine = inReadLine(in);
	// equals(null) is false, so an empty file is also rejected here.
	if (!(
	      FileHdr.equals(inputLine))
	    ) {
	    // Each failure path closes the reader, shows a dialog and returns without throwing.
	    in.close();
	    new ErrDialog(new Frame(),
			      "Invalid Nobeltec file, first record not: "+FileHdr+"\n >"+inputLine+"<");
	    return;
	}
	inputLine = inReadLine(in);
	if (inputLine == null || !(inputLine.startsWith(VersionID))) {
	    in.close();
	    new ErrDialog(new Frame(),
			      "Invalid Nobeltec file, second record not: "+VersionID+"\n >"
			      +inputLine+"<");
	    return;
	}
	String thisVer = inputLine.substring(VersionID.length());
	// svMarks maps a group ID such as "++35a8...++" to its Position, and svRoutes maps a route
	// name to its raw Marks text; routes are resolved only after the loop because their marks can
	// come later in the file.
	Hashtable  svMarks = new Hashtable();
	Hashtable  svRoutes = new Hashtable();
	int trkIdx = 0;

	while((inputLine = inReadLine(in)) != null) {
	    if (inputLine.startsWith(GroupHdr)) {
		String name = null;
		// For "[++abc++]" hdrIdx is 1, so the header supplies no name; for "[Test++abc++]" it is 5
		// and the name is "Test"; group headers are expected to contain "++".
		int hdrIdx = inputLine.indexOf(IDBegins);
		if (hdrIdx > 1) name = inputLine.substring(1,hdrIdx);
		// Drops the leading text and the closing ']', so "[++abc++]" gives "++abc++".
		String grpIdx = inputLine.substring(hdrIdx,inputLine.length()-1);
		String temp = inReadLine(in);
		// The Name line is optional; when it is present, it overrides any name taken from the
		// header.
		if (temp.startsWith(NameRec)) {
		    name = temp.substring(NameRec.length());
		    temp = inReadLine(in);
		}
		if (temp.startsWith(TypeRec)) {
		    if(name == null) name = MarkID + lineNbr;
		    // process each record type
		    String type = temp.substring(TypeRec.length());
		    // For a mark, only the first LatLon line counts; its remaining lines are skipped by
		    // the outer loop because they do not start with "[".
		    if (type.equals(MarkID)) {
			boolean fndLatLon = false;
			while((inputLine = inReadLine(in)) != null) {
			    temp = inputLine;
			    if (temp.startsWith(LatLonRec)) {
				// The same "name, separator, coordinates" string goes both to the caller's list,
				// which keeps marks in file order, and to the position factory.
				String aRec = name + Nobeltec_Position.NtecSep +
				    temp.substring(LatLonRec.length());
				lines.addElement(aRec);
				// The key keeps its ++ delimiters so it matches the tokens in a route's Marks
				// list.
				svMarks.put(grpIdx,lines.pf.newPosition(aRec));
				fndLatLon = true;
				break;
			    }
			}
			if (!fndLatLon)
			    System.err.println("LatLon =  not found at line "+lineNbr);
		    } else if (type.equals(RouteID)) {
			boolean fndMarksRec = false;
			while((inputLine = inReadLine(in)) != null) {
			    if (inputLine.startsWith(MarksRec)) {
				// Only the raw comma list is kept here; a later route with the same name replaces
				// an earlier one.
				svRoutes.put(name,inputLine.substring(MarksRec.length()));
				fndMarksRec = true;
				break;
			    }
			}
			if (!fndMarksRec)
			    System.err.println("Marks =  not found at line "+lineNbr);
		    }  else if (type.equals(TrackID)) {
			// Created on the first track, so the table stays null when the file has no tracks.
			if(nbltecTrks == null) nbltecTrks = new Hashtable();
			// Tracks are numbered from 1 for their file names and point names.
			trkIdx++;
			int wpIdx;
			// Skips lines until exactly "TrackMarks = {{"; wpIdx restarts at 0 for each track.
			for (wpIdx = 0; (inputLine = inReadLine(in)) != null; ) {
			    if (inputLine.equals(TrackMarksBeg)) {
				WPFileRecs wpfRecs = new WPFileRecs();
				wpfRecs.setPositionFactory(lines.pf);
				wpfRecs.description = name;
				wpfRecs.owner = owner;
				wpfRecs.filename = "Nobeltec_Track"+trkIdx+Nobeltec_Ext;
				// Each line up to "}}" is stored as a point record, its raw text after the
				// separator; the third point of track 1 is named "T1W2".
				while((inputLine = inReadLine(in)) != null) {
				    if (inputLine.equals(TrackMarksEnd)) {
					// The track is stored only when "}}" is seen, so a block cut off at end of
					// file is not added.
					nbltecTrks.put(name,wpfRecs);
					break;
				    }
				    String wpNm = "T"+trkIdx+"W"+(wpIdx++);
				    String aRec = wpNm + Nobeltec_Position.NtecSep + inputLine;
				    wpfRecs.addElement(aRec);
				}
				// Only one point block is read per track group.
				break;
			    }
			}
			// check if not found last rec ?
			if (wpIdx == 0)
			    System.err.println("TrackMarks = {{ not found at line "+lineNbr);
		    }
		    else if (type.equals(RangeBrID)) {
			// bearing rec ignored, for now...
			if (WayPointDefs.debug)
			    System.out.println("Ignoring: "+type);
		    }
		    else
			System.out.println("Unknown type: "+type);
		} else {
		    // A header followed by neither a Name nor a Type line aborts the read; marks already
		    // added to lines stay there.
		    in.close();
		    new ErrDialog(new Frame(),
				      "Invalid record type: "+temp+
				      "\n at line:"+lineNbr);
		    return;
		}
	    }
	}
	// Resolves each saved route by looking up its mark IDs in svMarks.
	if (svRoutes.size() > 0) {
	    nbltecRtes = new Hashtable();
	    for (Enumeration en = svRoutes.keys(); en.hasMoreElements();) {
		String rtNm = (String)en.nextElement();
		String marks = (String)svRoutes.get(rtNm);
		// "++a++,++b++" gives two tokens, so Positions is sized 2.
		StringTokenizer st = new StringTokenizer(marks,",");
		Positions  pos = new Positions(st.countTokens());
		pos.description = rtNm;
		pos.owner = owner;
		// Every route gets the same file name.
		pos.fileName = "Nobeltec_Route"+Nobeltec_Ext;
		for (int wpCnt = 0; st.hasMoreTokens(); wpCnt++) {
		    String markId = st.nextToken();
		    // newer format has ++...++ 36 character ID, strip out the extra stuff...
		    if (!markId.startsWith(IDBegins)) {
			// A token with text before its ID, such as "x++id++", is cut to "++id++" to match the
			// svMarks keys.
			int ix = markId.indexOf(IDBegins);
			markId = markId.substring(ix);
		    }
		    Position p = (Position)svMarks.get(markId);
		    pos.add(p);
		}
		// Routes are keyed by name, so the table holds one entry per distinct route name.
		nbltecRtes.put(rtNm,pos);
	    }
	}
	in.close();
    }

    /**
     * Every read goes through here, so lineNbr equals the 1-based number of the last line read.
     */
    private static String inReadLine(BufferedReader in) throws IOException {
	lineNbr++;
	return in.readLine();
    }

    /****************************************************************
     *                 void writeFile(Positions pos)
     *****************************************************************
     *
     */

    static final String EndLine = "\r\n";
    /**
     * Fixed file header followed by a blank line, matching the sample layout.
     */
    static final String Header = "[{{FileHeader}}]"+EndLine+
	"Version = 4.1.353"+EndLine+
	"Author = Nobeltec Corporation"+EndLine+
	"Desc = Automatic Export of objects from Nobeltec Visual Mariner"+
	EndLine+EndLine;

    /**
     * Ends with "Marks = " and no line end, so writeFile appends the ID list on the same line.
     */
    static final String RouteRecs =
	"Type = Route"+EndLine+
	"CreateTime = 2001-08-13 21:13:18Z"+EndLine+
	"Hidden = TRUE"+EndLine+
	"Locked = TRUE"+EndLine+
	"Desc = "+EndLine+
	"Color = 0x000000"+EndLine+
	"DisplayLegRangeBearing = TRUE"+EndLine+
	"CollShowDirectionArrows = FALSE"+EndLine+
	"ActiveColor = 0x30ff00"+EndLine+
	"InactiveColor = 0x000000"+EndLine+
	"ActiveVesselObjRef = 00000000-0000-0000-0000-000000000000"+EndLine+
	MarksRec;

    /**
     * Ends with "LatLon = " so the coordinates follow on that line; MarkRec2 then writes the rest
     * of the mark.
     */
    static final String MarkRec1 =
	"Type = Mark"+EndLine+
	"CreateTime = 1999-10-30 10:22:12Z"+EndLine+
	"Hidden = TRUE"+EndLine+
	"Locked = FALSE"+EndLine+
	"Desc ="+EndLine+
	"Color = 0x000000"+EndLine+
	"LatLon = ";

    static final String  MarkRec2 =
	"BmpIdx = 2"+EndLine+
	"ActiveVesselObjRef = 00000000-0000-0000-0000-000000000000"+EndLine+
	"ArrivalCircleRadius = 0.050 nm"+EndLine+
	"NameOffset = -55,10"+EndLine+
	"DescOffset = -15,20"+EndLine+
	"ShowName = TRUE"+EndLine+
	"ShowDescription = FALSE"+EndLine+
	"RangeCircleColor = 0xff0000"+EndLine+
	"RangeCircleDisplay Count = 0"+EndLine+
	"RangeCirclePen Width = 1"+EndLine+
	"BoundaryCircleOffLimits = None"+EndLine+
	"RangeCircleRadius = 0.500 nm"+EndLine+
	"RangeCircleBindToArrivalCircle = FALSE"+EndLine+
	"MarkRenamed = TRUE"+EndLine+
	"ExistsOutsideCollection = TRUE"+EndLine+
	"PlanningLegSOG = 5.0 kts"+EndLine+
	"NameDisplayMoved = FALSE"+EndLine+
	"AssociatedTrack = 00000000-0000-0000-0000-000000000000"+EndLine+
	"TDChain1 ="+EndLine+
	"TDChain2 ="+EndLine+
	"AllowDrivingTheAutopilot = TRUE"+EndLine;

    /**
     * Ends with "NumberOfTrackMarks = " so writeFile appends the point count.
     */
    static final String TrackRecs =
	"Type = Track"+EndLine+
	"CreateTime = 1999-12-07 10:59:19Z"+EndLine+
	"Hidden = TRUE"+EndLine+
	"Locked = FALSE"+EndLine+
	"Desc ="+EndLine+
	"Color = 0x0000ff"+EndLine+
	"ActiveVesselObjRef = 00000000-0000-0000-0000-000000000000"+EndLine+
	"TrackingByTimeInterval = TRUE"+EndLine+
	"TrackingTimeIntervalSeconds = 300"+EndLine+
	"TrackingByDistanceInterval = TRUE"+EndLine+
	"TrackingDistanceInterval = 0.500 nm"+EndLine+
	"TrackingByCourseChange = TRUE"+EndLine+
	"TrackingCourseChangeDegrees = 10.000000"+EndLine+
	"TrackingWakeEnabled = FALSE"+EndLine+
	"TrackingWakeTimeoutSeconds = 600"+EndLine+
	"NumberOfTrackMarks = ";

    /**
     * Set by writeFile before any getUID call; getUID needs it set.
     */
    private static Random ranNbr;

    public static void writeFile(Positions pos) {
	System.out.println("writing Nobeltec file: "+type+
			   " to "+pos.fileName+", contains: "
			   +pos.size()+" waypoints");

	if(type.equals(Route)) {
	    // Reseeded from the clock on each write, so IDs differ between runs.
	    ranNbr = new Random(System.currentTimeMillis());
	    PrintWriter pw = null;
	    DecimalFormat decForm1 = new DecimalFormat("00.00000");
	    // IDs are made before writing so the route's Marks list and each mark header carry the
	    // same ID.
	    String[] uids = new String[pos.size()];
	    for (int i = 0; i < pos.size(); i++) uids[i] = getUID();
	    try {
		pw = new PrintWriter(new FileOutputStream(pos.fileName));
		pw.print(Header);
		// The route group gets an ID of its own, separate from its marks.
		pw.print(GroupHdr+IDBegins+ getUID()+GroupHdrEnd + EndLine);
		pw.print(NameRec+pos.description+EndLine);
		pw.print(RouteRecs);
		for(int i = 0; i < uids.length; i++) {
		    // Written as "++ID++", the same form readNobeltec uses as a mark key.
		    pw.print(IDBegins + uids[i] + IDBegins);
		    if (i < uids.length-1) 	pw.print(",");
		}
		pw.print(EndLine);
		for (int i = 0; i < pos.size(); i++) {
		    Position posD = (Position)pos.elementAt(i);
		    pw.print(GroupHdr+IDBegins+uids[i]+GroupHdrEnd + EndLine);
		    pw.print(NameRec+posD.getName()+EndLine);
		    pw.print(MarkRec1);
		    // Minutes get two integer digits and five decimals, so 5.5 prints as "05.50000",
		    // between the degrees and the hemisphere letter.
		    pw.print(posD.getDegLat()+" "+decForm1.format(posD.getMinLatD())+" "+
			     posD.getDirLat()+
			     " "+posD.getDegLong()+" "+decForm1.format(posD.getMinLongD())+" "+
			     posD.getDirLong() + EndLine);
		    pw.print(MarkRec2);
		}
	    }
	    catch(Exception ex) {
		// PrintWriter does not throw on write errors, so this mainly reports a failure to open the
		// file or a runtime error.
		new ErrDialog(new Frame(),"Error writing Nobeltec file: "+ex.getMessage());
		ex.printStackTrace();
	    }
	    // The writer is closed whether or not writing failed.
	    if (pw != null) pw.close();
	} else if(type.equals(Track)) {
	    ranNbr = new Random(System.currentTimeMillis());
	    PrintWriter pw = null;
	    DecimalFormat decForm1 = new DecimalFormat("00.00000");
	    try {
		pw = new PrintWriter(new FileOutputStream(pos.fileName));
		pw.print(Header);
		// The description goes before the ID and no Name line is written, so readNobeltec takes
		// the track name from this header.
		pw.print(GroupHdr+pos.description+IDBegins+getUID()+GroupHdrEnd + EndLine);
		// The point count is followed by the block opener the reader looks for.
		pw.print(TrackRecs + pos.size() + EndLine+
			 TrackMarksBeg + EndLine);
		for (int i = 0; i < pos.size(); i++) {
		    Position posD = (Position)pos.elementAt(i);
		    // Each point carries a fixed timestamp after the coordinates; the reader keeps the
		    // whole line.
		    pw.print(posD.getDegLat()+" "+decForm1.format(posD.getMinLatD())+" "+
			     posD.getDirLat()+
			     " "+posD.getDegLong()+" "+decForm1.format(posD.getMinLongD())+" "+
			     posD.getDirLong()+" 1999-12-07 04:59:19Z" + EndLine);
		}
		// The closing marker is what makes readNobeltec store the track.
		pw.print(TrackMarksEnd+EndLine);
	    }
	    catch(Exception ex) {
		new ErrDialog(new Frame(),"Error writing Nobeltec file: "+ex.getMessage());
		ex.printStackTrace();
	    }
	    if (pw != null) pw.close();
	}
	else  System.err.println("writeFile: unknown type: "+type);
    }


    /**
     * Hex digit table, indexed by a 4-bit value.
     */
    private static char[] hexValue = new char[] {
	'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    // random 36 character ID: 32 hex digits with dashes after the 4th, 6th, 8th and 10th byte
    private static String getUID() {
	byte[] ranBytes = new byte[16];
	ranNbr.nextBytes(ranBytes);
	StringBuffer sb = new StringBuffer(ranBytes.length * 2 + 4);
	// Sets the length first so setCharAt can fill all 36 slots: 32 digits and 4 dashes.
	sb.setLength(ranBytes.length * 2 + 4);
	int j=0, ix;
	for (int i = 0; i < ranBytes.length; i++) {
	    // Masking undoes the sign of byte, so -1 becomes 255 and prints "FF".
	    ix = 0xff & ranBytes[i];
	    sb.setCharAt(j++,hexValue[ix>>4]);
	    sb.setCharAt(j++,hexValue[ix&0xf]);
	    // After the 4th byte j is 8, so a dash goes at index 8 and j becomes 9; the last byte
	    // leaves j at 36.
	    if (j == 8 || j == 13 || j == 18 || j == 23) sb.setCharAt(j++,'-');
	}
	return sb.toString();
    }

    /**
     * Round trip test that writes seven sample waypoints as a route, then reads the file back and
     * prints the result.
     */
    public static void main(String [] args) {
	String[] wpRecs =
	    {"For Testing Plot;UPPER LEFT&GPS=UPPRLE;29;30;N;89;30;W;POI",
	     "For Testing Plot;Lower right&GPS=LOWERRI;25;0;N;85;0;W",
	     "For Testing Plot;Lower left&GPS=LOWERLE;25;0;N;86;0;W",
	     "For Testing Plot;Upper left&GPS=UPPERLE;26;0;N;86;0;W",
	     "For Testing Plot;Upper right&GPS=UPPERRI;26;0;N;85;0;W",
	     "For Testing Plot;lower right (dup)&GPS=UPPER;25;0;N;85;0;W",
	     "For Testing Plot;LOWER RIGHT&GPS=LWERRI;20;0;N;80;0;W;POI"
	    };
	Positions pos = new Positions(wpRecs.length);
	pos.description = "Test route/track";
	pos.fileName = "Testing_Nobeltec"+Nobeltec_Ext;
	for (int i = 0; i < wpRecs.length; i++) {
	    try {
		// Records that fail to parse are printed and skipped, so the route can hold fewer than
		// seven points.
		pos.add(new Position(wpRecs[i]));
	    }
	    catch (Exception ex) {
		System.err.println(ex+"  adding "+wpRecs[i]);
	    }
	}
	// Route here makes the check below print nbltecRtes.
	type = Route;
	writeFile(pos);
	try {
	    BufferedReader br = new BufferedReader(new FileReader(pos.fileName));
	    WPFileRecs lines = new WPFileRecs();
	    // The reader needs a position factory to turn each mark's name and LatLon text into a
	    // Position.
	    lines.setPositionFactory(new NobeltecPositionFactory());
	    readNobeltec(br,lines);
	    // Compares references; this holds because type was assigned the Route constant itself.
	    if (type == Route)
		System.out.println("Read "+nbltecRtes.size()+" route\n"+nbltecRtes);
	    else System.out.println("Read "+nbltecTrks.size()+" track\n"+nbltecTrks);
	}
	catch (Exception ex) { ex.printStackTrace();}
	// Exits explicitly, since the error dialogs may have started the windowing system.
	System.exit(0);
    }
}
