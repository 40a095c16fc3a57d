package BraroRen;

import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * Manage position information.
 * This is the main 'data holder' for all the application's WP's.
 * In effect the primary data object, used throughout the application.
 */
public class Position implements Cloneable {
    /*
     * There are three components to the waypoint names:
     * 1) the route the point belongs to
     * 2) the name that is within a route
     * 3) the associated GPS name
     */
    /** A route name which has not been given a value otherwise */
    static String thisRoute = "";

    public static final int PARSE_DEFAULT = 0;
    /**
     * Means the next parsed record will choose the mode.
     */
    static final int PARSE_SETMODE = -1;
    public static final int PARSE_FIXEDCOL = 1;
    public static final int PARSE_NMEA = 2;
    static final int PARSE_GPSU = 3;

    /** How to parse new positions. Set in resetParseMode. */
    static int parseMode = PARSE_SETMODE;
    
    /** Name included in route entry; denotes a point of interest */
    static public final String PtOfInterest = "POI";

    /**
     * Delimiter for GPS name, placed after real name.
     * This includes both the real name as well as the
     * link to the GPS waypoint in a single name.
     * If the GPSIdentifier is not present it's the same as the
     * name.
     */
    public static final String GPS_HDR = "&GPS=", Nbr_Hdr = "&NBR=";
    /**
     * Marks the absence of a GPS index, so -1 cannot itself be stored as an index.
     */
    public static final int NO_NBR = -1;
    
    /** Generated Point has changed through a modification */
    public static final int CHANGED = 9;
    
    // NMEA Record Definitions
    final String NMEA_Prefix = "$"; // GPS Sentence start
    final int NMEA_Sent_ID_disp = 3; // offset into 1st record
    final String NMEA_Sent_ID = "WPL";
    final String NMEA_RecSep = ","; // NMEA Record separator
    final char ReplChar = ' '; // NMEA replacement char for ';'

    // GPSU record format: field names and their token positions
    static final String GPSU_Field_Seps = " ,";
    static final String GPSU_Fields[] = { "ID-", "Latitude", "Longitude", "Comment" };
    /**
     * Each stays -1 until a GPSU header has named that field.
     */
    static int tokenPos[] = { -1, -1, -1, -1 };
    
    static final int GPSU_ID = 0, GPSU_LAT = 1, GPSU_LONG = 2;
    static final int GPSU_COMMENT = 3;

    /**
     * Route: Point belongs to  one or more Routes
     * wpName: Labels a waypoint within a particular route,
     * GPSName: primary name of point stored externally to associated routes
     * e.g. as found on GPS Unit.
     * Symbol, GPSDisplay: used to store values read from GPS units
     */
    String aRoute = "", wpName = "", gpsName = "";
    String comments = "";
      
    /** Keep track of index/number on GPS;
     * used to tell apart waypoints with the same name
     */
    int wpIdxNbr=NO_NBR, degreesLat, degreesLong;
    
    public void setIdxNbr(int nbr){wpIdxNbr=nbr;noteUpdate();}
    public int getIdxNbr(){return wpIdxNbr;}
    public void clearIdxNbr(){wpIdxNbr=NO_NBR;noteUpdate();}
    public boolean hasWpNbr(){return wpIdxNbr != NO_NBR;}
    
    public String getComments(){return comments;}
    public void setComments(String c){comments=c; noteUpdate();}

    double minutesLat, minutesLong;

    String directionLat, directionLong;

    double rectX, rectY;

    int gpsSymbol, gpsDisplay;

    double variation;
    
    /**
     * Determine if a newly created position needs magnetic variation calculated.
     */
    boolean getVar = true;

    boolean isPOI = false, isEndOfLeg = false;
    EditWPUpdateListener ewpul;

    DecimalFormat decForm, decForm2;

    /**
     * Instantiate a new waypoint from a record.
     *
     * @param rec Contains a string to be parsed.
     * @exception BadPositionException Invalid or empty input record
     */
    public Position(String rec) throws BadPositionException {
        super();
        String temp;
        int degLat = -1, degLong = -1;
        double minLat = -1, minLong = -1;
        String dirLat = "", dirLong = "";
        if (rec == null)
            throw new BadPositionException("null record");
        if (WayPointDefs.debug)
            System.out.println("Position recd: " + rec);

        // The mode is decided by the first record after a reset and then kept for every later
        // record until resetParseMode or setParseMode. It is static, so all instances share it.
        if (parseMode == PARSE_SETMODE) {
            // try to determine the correct mode
            if (rec.startsWith(NMEA_Prefix)
                    && rec.indexOf(NMEA_Sent_ID) == NMEA_Sent_ID_disp) {
                parseMode = PARSE_NMEA;
            } else {
                // A degree sign anywhere after the first character selects fixed-column parsing.
                int idx = rec.indexOf("°");
                if (idx > 0) {
                    parseMode = PARSE_FIXEDCOL;
                } else
                    parseMode = PARSE_DEFAULT;
            }
        }
        if (parseMode == PARSE_DEFAULT) {
            StringTokenizer tok = new StringTokenizer(rec, ";", false);
            // The eight mandatory ';' fields are route, name, then degrees, minutes and direction
            // for latitude and longitude. StringTokenizer skips empty fields, so an empty route or
            // name shifts every later field.
            if (tok.countTokens() < 8) {
                System.err
                        .println("Invalid record, too few fields. "
                                + tok.countTokens()
                                + " vs 8 for:\n" + rec);
                throw new BadPositionException(
                        "Invalid record, too few fields. "
                                + tok.countTokens()
                                + " vs 8");
            }
            aRoute = tok.nextToken();
            wpName = tok.nextToken();
            // Must follow the wpName assignment. It strips the GPS name and number suffix that
            // getRecord writes.
            ckForGPSName();
            degLat = Integer.parseInt(tok.nextToken());
            minLat = Double.valueOf(tok.nextToken()).doubleValue();
            dirLat = tok.nextToken();
            degLong = Integer.parseInt(tok.nextToken());
            minLong = Double.valueOf(tok.nextToken()).doubleValue();
            dirLong = tok.nextToken();
            if (tok.hasMoreElements()) {
                temp = tok.nextToken();
                // A ninth field is either the POI marker or a comment, never both.
                if (temp.equals(PtOfInterest))
                    isPOI = true;
                else
                    comments = temp;
            }
            setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
        } else if (parseMode == PARSE_FIXEDCOL) {
            // Any exception here is only printed. A parse that stops early leaves a -1 or an empty
            // value, which setPosition then rejects.
            try {
                int x, y;
                aRoute = thisRoute;
                x = rec.indexOf("°");
                // Walks back over the degree digits to the character just before them. For "Buoy
                // 12 47°36.5N 122°20.1W" the degree sign is at 10 and y ends at 7, giving name
                // "Buoy 12", degrees "47", minutes "36.5" and direction "N". The direction letter
                // must follow the minutes directly.
                y = findFirstDigit(rec, x);
                wpName = rec.substring(0, y + 1).trim();
                degLat = Integer.parseInt(rec.substring(y + 1, x));
                y = findLastDigit(rec, x+1);
                minLat = Double.valueOf(rec.substring(x + 1, y)).doubleValue();
                dirLat = rec.substring(y, y + 1);
                x = rec.indexOf("°", y+1);
                y = findFirstDigit(rec, x);
                degLong = Integer.parseInt(rec.substring(y + 1, x));
                y = findLastDigit(rec, x+1);
                minLong = Double.valueOf(rec.substring(x + 1, y)).doubleValue();
                dirLong = rec.substring(y, y + 1);
                comments= rec.substring(y + 1).trim();
            } catch (Exception ex) {
                System.err.println("Position FixedCol ex: " + ex);
            }
            if (WayPointDefs.debug)
                System.out.println("Position: parsed: >" + wpName + "< Lat: "
                        + degLat + " " + minLat + dirLat + ", Long: " + degLong
                        + " " + minLong + dirLong);
            setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
        } // nmea
        else if (parseMode == PARSE_NMEA) {
            StringTokenizer tok = new StringTokenizer(rec, NMEA_RecSep, false);
            String fld=tok.nextToken();
            if (!fld.startsWith(NMEA_Prefix) ||
                    fld.indexOf(NMEA_Sent_ID) != NMEA_Sent_ID_disp)
                throw new BadPositionException("Invalid NMEA Waypoint record: "+rec);
            fld=tok.nextToken();
            // Latitude is ddmm.mmm and longitude dddmm.mmm, so "5230.875" gives 52° and 30.875'.
            degLat = Integer.parseInt(fld.substring(0,2));
            minLat = Double.valueOf(fld.substring(2)).doubleValue();
            dirLat = tok.nextToken();
            fld=tok.nextToken();
            degLong = Integer.parseInt(fld.substring(0,3));
            minLong = Double.valueOf(fld.substring(3)).doubleValue();
            dirLong = tok.nextToken();
            wpName = tok.nextToken();
            // ';' is the default-format field separator, so it is replaced in text read from NMEA.
            wpName=wpName.replace(";".charAt(0), ReplChar);
            if (tok.hasMoreTokens()) {
                comments = tok.nextToken().trim();
                comments=comments.replace(";".charAt(0), ReplChar);
            }
            // With no comment field the route takes the waypoint name.
            aRoute=comments.equals("") ? wpName : comments;
            setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
        } // gpsU
        else if (parseMode == PARSE_GPSU) {
            // The positions in tokenPos must come from a prior parseGPSU_F_Rec header. While they
            // are still -1 the array lookups throw.
            StringTokenizer st = new StringTokenizer(rec, GPSU_Field_Seps);
            String[] toks = parseST(st);
            wpName=toks[tokenPos[GPSU_ID]];
            String lat = toks[tokenPos[GPSU_LAT]];
            if (lat.endsWith("'"))
                lat=lat.substring(0, lat.length()-1);
            // Each token is a direction letter, then degrees, then one separator character that is
            // skipped, then minutes. A trailing quote is dropped first, so "N47°36.500'" gives N,
            // 47 and 36.500.
            dirLat = lat.substring(0,1);
            degLat = Integer.parseInt(lat.substring(1,3));
            minLat = Double.valueOf(lat.substring(4)).doubleValue();
            String longit=toks[tokenPos[GPSU_LONG]];
            if (longit.endsWith("'"))
                longit=longit.substring(0, longit.length()-1);
            dirLong = longit.substring(0,1);
            // Longitude has three degree digits, so its minutes start one place later than
            // latitude's.
            degLong = Integer.parseInt(longit.substring(1,4));
            minLong = Double.valueOf(longit.substring(5)).doubleValue();
            // The comment token and every token after it are joined with spaces into the route
            // name.
            if (tokenPos[GPSU_COMMENT] < toks.length) {
                aRoute=toks[tokenPos[GPSU_COMMENT]];
                for (int i = tokenPos[GPSU_COMMENT]+1; i < toks.length; i++)
                    aRoute = aRoute+" "+toks[i];
            }
            setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
        } // invalid parse mode
        else {
            System.err.println("Position: invalid parseMode: " + parseMode
                    + " " + rec);
        }
    } // ctor

    /**
     * @param st
     * @return all remaining tokens of st
     */
    private String[] parseST(StringTokenizer st) {
        // Sized to the tokens still left, so the tokenizer must not have been read from before the
        // call.
        String[] s = new String[st.countTokens()];
        int i=0;
        while (st.hasMoreTokens())
            s[i++] = st.nextToken();
        return s;
    }
    
    String getDirection(String str) {
        return str.substring(0,1);
    }
    
    int getDegrees(String str, int len) {
        // Skips the leading direction letter.
        int ix = 1;
        return Integer.parseInt(str.substring(ix,ix+len));
    }
    
    double getMinutes(String str, int off) {
        return Double.valueOf(str.substring(off)).doubleValue();
    }
    
    private int findFirstDigit(String rec, int x) {
        int y = x-1;
        while (y > 0 && Character.isDigit(rec.charAt(y)))
            y--;
        return y;
    }
    private int findLastDigit(String rec, int x) {
        int y = x;
        while (y < rec.length() &&
                (Character.isDigit(rec.charAt(y)) || rec.charAt(y)=='.'))
            y++;
        return y;
    }
    /*
     * Within a string that looks like: <wpname>&GPS=<gpsname>[&NBR=<wpidx>]
     * [wpnbr] is optional.
     * It is used to differentiate point <wp_name> from other
     * points with the same name.
     * If not present, and wpIdxNbr is set, it is removed.
     */
    private void ckForGPSName() throws BadPositionException {
        // ix > 0 means a name starting with "&GPS=" is not split. "Harbor&GPS=HRBR1&NBR=12" gives
        // name "Harbor", GPS name "HRBR1" and number 12.
        int ix = wpName.indexOf(GPS_HDR), iy;
        String wpn;
        if (ix > 0) {
            gpsName=wpName.substring(ix+GPS_HDR.length());
            iy = gpsName.indexOf(Nbr_Hdr);
            if (iy > 0) {
                try {
                    wpn=gpsName.substring(iy+Nbr_Hdr.length());
                    this.wpIdxNbr=Integer.parseInt(wpn);
                } catch (Exception ex) {throw new BadPositionException("Invalid waypoint number");}
                gpsName=gpsName.substring(0, iy);
            } else
                if (hasWpNbr())
                    wpIdxNbr=NO_NBR;
            wpName=wpName.substring(0,ix);
            if (WayPointDefs.debug)
                System.out.println("Position.ckForGPSName: wpn:"+wpName+", gn:"+gpsName+", wp#:"+wpIdxNbr);
        } else {
            // With no GPS part, the GPS name and number from a previous name are both cleared.
            // This matters when setName is used on an existing point.
            if (hasGPSName())
                gpsName = "";
            if (hasWpNbr())
                wpIdxNbr = NO_NBR;
        }
    }

    public Position(int degLat, double minLat, String dirLat, int degLong,
            double minLong, String dirLong) throws BadPositionException {
        super();
        setPosition(degLat, minLat, dirLat, degLong, minLong, dirLong);
    }

    public Position(double degLat, String dirLat, double degLong, String dirLong) throws BadPositionException {
        super();
        // Splits unsigned decimal degrees, so 47.5 becomes 47° and 30'. The hemisphere comes only
        // from the direction strings.
        setPosition((int)degLat, (degLat%1)*60.0, dirLat, (int)degLong, 
                (degLong % 1.0)*60.,  dirLong);
    }
    
    /**Convenience for putting everything on the screen */
    public Position(int degLat, String dirLat, int degLong, String dirLong){
        super();
        try {
            // Must be set before setPosition, which reads it. On invalid input the error is
            // printed and the fields keep their defaults.
            getVar=false; // skip the magnetic variation lookup
            setPosition(degLat, 0, dirLat, degLong, 0,  dirLong);}
        catch (Exception ex) {System.err.println("Invalid position " + ex); ex.printStackTrace();}
    }
    
    public Object clone() {
        try {
            Position p = (Position) super.clone();
            // super.clone is a shallow copy. The listener is dropped so edits to the copy do not
            // notify the original's editor.
            p.ewpul = null; // don't deal with update listeners
            return p;
        } catch (CloneNotSupportedException cns) {
            System.err.println("clone " + cns);
        }
        return null;
    }

    /**
     * @param degLat
     * @param minLat
     * @param dirLat
     * @param degLong
     * @param minLong
     * @param dirLong
     */
    public void setPosition(int degLat, double minLat, String dirLat, int degLong,
            double minLong, String dirLong) throws BadPositionException {
        // Degrees are unsigned, and the hemisphere comes from the direction letters.
        if (degLat > 90 || degLong > 180 || degLat < 0 || degLong < 0)
            throw new BadPositionException("Invalid degrees Lat:" + degLat
                    + ", Long:" + degLong + " for " + wpName);
        if ((minLat >= 60 || minLong >= 60 || minLat < 0 || minLong < 0))
            throw new BadPositionException("Invalid minutes Lat: " + minLat
                    + ", Long: " + minLong + " for " + wpName);
        // Only the exact upper-case letters N, S, E and W are accepted.
        if ((!dirLat.equals("N") && !dirLat.equals("S")) ||
                (!dirLong.equals("E") && !dirLong.equals("W")))
            throw new BadPositionException("Invalid directions: " + dirLat
                    + " " + dirLong + " " + wpName);
        this.degreesLat = degLat;
        this.minutesLat = minLat;
        this.directionLat = dirLat;
        this.degreesLong = degLong;
        this.minutesLong = minLong;
        this.directionLong = dirLong;
        // A route named "End Of Leg" marks a leg break and forces the same name. toString and
        // getRecord then emit only the route.
        isEndOfLeg=aRoute.equals("End Of Leg");
        if (isEndOfLeg)
            wpName="End Of Leg";
        // Maps longitude onto 0..360 with the prime meridian at 180 and west to the left. Latitude
        // maps onto 0..180 with the north pole at 0. For example, 122°30'W gives rectX 57.5 and
        // 47°30'N gives rectY 42.5.
        if (directionWest())
            rectX = (180) - degreesLong - minutesLong / 60.;
        else
            rectX = (180) + degreesLong + minutesLong / 60.;
        if (directionNorth())
            rectY = 90 - degreesLat - minutesLat / 60.;
        else
            rectY = 90 + degreesLat + minutesLat / 60.;
        if (WayPointDefs.debug)
            System.out.println("setPos: " + wpName + " (" + aRoute + ")" + " Rect: "
                    + rectX + " " + rectY);
        // The formatters are created only here, so toString, getRecord and the string accessors
        // need setPosition to have run first.
        decForm = (DecimalFormat)NumberFormat.getNumberInstance();
        decForm.setMaximumFractionDigits(3);
        decForm2 = new DecimalFormat("00.000");
        // Runs after the coordinates are stored because MagVariation is given this object.
        if (getVar)
            variation=MagVariation.getVariation(this); 
        return ;
    }

    /**
     * Set the listener notified when this point changes.
     */
    public void addEditWPUpdateListener(EditWPUpdateListener l) {
        // Only one listener is kept. A different one replaces it after a warning is printed.
        if (ewpul != null && ewpul != l)
            System.err
                    .println("addEditWPUpdateListener() previously called by "
                            + ewpul + ", new caller " + l);
        ewpul = l;
    }

    private void noteUpdate() {
        if (ewpul != null)
            ewpul.wpChanged(new WPUpdateEvent(this, CHANGED, this));
    }

    /**
     * Reset the parse mode so the next record determines it again.
     * @return the previous parse mode
     */
    public static int resetParseMode() {
        // Fixed-column records have no route field and take this route name.
        thisRoute = "Imported";
        int save = parseMode;
        parseMode = PARSE_SETMODE;
        return save;
    }

    /**
     * Set a specific parse mode.
     * @return the previous parse mode
     */
    public static int setParseMode(int p) {
        int savedMode=parseMode;
        parseMode = p;
        return savedMode;
    }

    public boolean isPOI() {
        return isPOI;
    }
    
    public void setPOI(boolean b) {
        isPOI = b;
        noteUpdate();
    }

    public boolean isEndOfLeg() {
        return isEndOfLeg;
    }
    
    public void setIsEndOfLeg(boolean b) {
        isEndOfLeg = b;
        noteUpdate();
    }
    
    /**
     * @return whether the GPS has a name for this point
     */
    public boolean hasGPSName() {
        return !gpsName.equals("");
    }
    
    public void setRoute(String r) {
        aRoute = r;
        noteUpdate();
    }
    
    /**
     * Set a display name. A GPS name and waypoint number appended to
     * the name are split off.
     */
    public void setName(String nm) throws BadPositionException {
        wpName = nm;
        ckForGPSName();
        noteUpdate();
    }
    
    public void setDegLong(double deg) {
        // This does not validate the value, call noteUpdate, or recompute the variation. The
        // direction is left unchanged.
        degreesLong=(int)deg;
        minutesLong=(deg%1)*60;
        // Guards a floating-point product that rounds up to 60.0 minutes.
        if (minutesLong >= 60.0) {
            degreesLong++;
            minutesLong-=60;
        }
        if (directionWest())
            rectX = (180) - degreesLong - minutesLong / 60.;
        else
            rectX = (180) + degreesLong + minutesLong / 60.;
    }
    
    public void setDegLat(double deg) {
        degreesLat=(int)deg;
        minutesLat=(deg%1)*60;
        // Same 60-minute rollover guard as setDegLong.
        if (minutesLat >= 60.0) {
            degreesLat++;
            minutesLat-=60;
        }
        if (directionNorth())
            rectY = 90 - degreesLat - minutesLat / 60.;
        else
            rectY = 90 + degreesLat + minutesLat / 60.;
    }
    
    public void setGPSName(String nm) {
        gpsName = nm;
        noteUpdate();
    }
    
    // following symbol and display are held for reference only

    /**
     * GPS symbol. Used to hold value received in protocol response.
     *  
     */
    public void setGPSSymbol(int s) {
        gpsSymbol = s;
    }

    public int getGPSSymbol() {
        return gpsSymbol;
    }

    /**
     * GPS Display. Used to hold value received in protocol response
     * 
     */
    public void setGPSDisplay(int d) {
        gpsDisplay = d;
    }

    public int getGPSDisplay() {
        return gpsDisplay;
    }

    /**
     * Tolerance in minutes of arc.
     */
    final double CloseEnuf = .001;

    /**
     * Compare two positions. Compare the values to 1/1000th of a minute
     * 
     */
    public boolean samePosition(Position pos) {
        if (WayPointDefs.debug)
            System.out.println("Comparing: " + toString() + "\n   vs      "
                    + pos.toString());
        if (WayPointDefs.debug)
            System.out.println("Cmprs: " + (degreesLat == pos.degreesLat) + " "
                    + (Math.abs(minutesLat - pos.minutesLat) < CloseEnuf) + " "
                    + directionLat.equals(pos.directionLat) + " "
                    + (degreesLong == pos.degreesLong) + " "
                    + (Math.abs(minutesLong - pos.minutesLong) < CloseEnuf)
                    + " " + directionLong.equals(pos.directionLong) + "     "
                    + minutesLat + " " + pos.minutesLat);
        // Degrees and directions must match exactly, so 10°59.9999' and 11°0.0000' are reported as
        // different.
        return degreesLat == pos.degreesLat
                && Math.abs(minutesLat - pos.minutesLat) < CloseEnuf
                && directionLat.equals(pos.directionLat)
                && degreesLong == pos.degreesLong
                && Math.abs(minutesLong - pos.minutesLong) < CloseEnuf
                && directionLong.equals(pos.directionLong);
    }

    /**
     * @return a string usable for displays
     */
    public String toString() {
        if (isEndOfLeg)
            return aRoute;
        return aRoute
                + " "
                + wpName
                + (hasGPSName() ? (GPS_HDR + gpsName) : "")
                + (hasWpNbr() ? (Nbr_Hdr + wpIdxNbr) : "")
                + " "
                + degreesLat
                + "°"
                + " "
                + decForm.format(minutesLat)
                + "'"
                + directionLat
                + "  "
                + degreesLong
                + "°"
                + " "
                + decForm.format(minutesLong)
                + "'" + directionLong
                + (isPOI ? "; Pt Of Interest" : "");
    }

    /**
     * The default file format is: Route ; Name ; Latitude degrees ;
     * Latitude minutes ; Direction ; Longitude degrees ; Longitude minutes ;
     * Direction [; POI]. In NMEA mode a $GPWPL sentence is produced.
     * 
     * @return a record, suitable for output
     */
    public String getRecord() {
        if (isEndOfLeg)
            return aRoute;
        // The output format follows the current static parse mode, not how this point was read.
        if (parseMode == PARSE_NMEA )
        // $GPWPL,5230.875,N,01208.400,E,KALE
            return NMEA_Prefix + "GP" + NMEA_Sent_ID + NMEA_RecSep +
                    RMC("00"+degreesLat, 2)+decForm2.format(minutesLat)+NMEA_RecSep+directionLat+NMEA_RecSep+
                    RMC("000"+degreesLong, 3)+decForm2.format(minutesLong)+NMEA_RecSep+directionLong+NMEA_RecSep+wpName;
        else
            return aRoute
                + ";"
                + wpName
                + (hasGPSName() ? (GPS_HDR + gpsName) : "")
                + (hasWpNbr() ? (Nbr_Hdr + wpIdxNbr) : "")
                + ";" + degreesLat + ";"
                + decForm.format(minutesLat) + ";" + directionLat + ";"
                + degreesLong + ";" + decForm.format(minutesLong) + ";"
                + directionLong + (isPOI ? ";" + PtOfInterest : "");
    }
    
    /**
     * @param s
     * @param l
     * @return the last l characters of s
     */
    private String RMC(String s, int l) {
        return s.substring(s.length()-l);
    }
    
    public String getDescription() {
        return aRoute;
    }
    
    public String getRoute() {
        return aRoute;
    }

    public String getName() {
        return wpName;
    }

    public String getGPSName() {
        return gpsName;
    }
    
    /**
     * Accessors returning the position values as text
     */
    public String getDegLat() {
        return "" + degreesLat;
    }
    public int getDegLatI() {
        return degreesLat;
    }
    public String getDegLat(String pat) {
        DecimalFormat decForm1 = new DecimalFormat(pat);
        return decForm1.format(degreesLat);
    }
    
    public String getLatString() {
        return "" + degreesLat
        + "°"
        + " "
        + decForm.format(minutesLat)
        + "'"
        + directionLat;
    }

    public String getMinLat() {
        return decForm.format(minutesLat);
    }
    
    public String getMinLat(String pat) {
        DecimalFormat decForm1 = new DecimalFormat(pat);
        return decForm1.format(minutesLat);
    }
    
    public double getMinLatD() {
        return minutesLat;
    }
    
    public String getDirLat() {
        return directionLat;
    }

    public String getDegLong() {
        return "" + degreesLong;
    }
    public int getDegLongI() {
        return degreesLong;
    }
    public String getDegLong(String pat) {
        DecimalFormat decForm1 = new DecimalFormat(pat);
        return decForm1.format(degreesLong);
    }
    public String getLongString() {
        return "" + degreesLong
        + "°"
        + " "
        + decForm.format(minutesLong)
        + "'"
        + directionLong;
    }

    public String getMinLong() {
        return decForm.format(minutesLong);
    }
    
    public String getMinLong(String pat) {
        DecimalFormat decForm1 = new DecimalFormat(pat);
        return decForm1.format(minutesLong);
    }
    public String getDirLong() {
        return directionLong;
    }
     
    public double getMinLongD() {
        return minutesLong;
    }

    /**
     * @return latitude in decimal degrees, without sign
     */
    public double decDegLat() {
        // Always non-negative. The hemisphere is held separately in directionLat.
        return degreesLat + minutesLat / 60.0;
    }
    
    public double radDegLat() {
        // Converts degrees to radians.
        return decDegLat() * 0.017453292519943295;
    }
    
    public double decDegLong(){
        return degreesLong + minutesLong / 60.0; 
    }
    
    public double radDegLong() {
        return decDegLong() * 0.017453292519943295;
      }
    public double getVariation() {
        return variation;
    }
    
    /**
     * Convenience to determine if point is north or south of equator.
     */
    public boolean directionNorth() {
        return directionLat.equals("N");
    }

    /**
     * Convenience to determine if point is east or west of the prime meridian.
     */
    public boolean directionWest() {
        return directionLong.equals("W");
    }
    
    // rectX, rectY are set in setPosition
    Point getNormalPosition(double scale) {
        // Truncates toward zero, so sub-unit parts of the scaled position are lost.
        return new Point((int) (scale * rectX), (int) (scale * rectY));
    }
    
    /**
     * Reads a header line whose field names share the data separators, so a token's index in the
     * header is its index in each data record. Names match by prefix, for example any token
     * starting with "ID-". Unmatched fields keep their earlier position.
     */
    public static void parseGPSU_F_Rec(String rec) {
        parseMode = PARSE_GPSU;
        StringTokenizer st = new StringTokenizer(rec, GPSU_Field_Seps);
        int fp=-1;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            fp++;
            boolean fnd=false;
            for (int i = 0; i < tokenPos.length; i++)
                if (tok.startsWith(GPSU_Fields[i])) {
                    tokenPos[i] = fp;
                    if (WayPointDefs.debug)
                    System.out.println("Field "+tok+" at position "+fp);
                    fnd=true;
                    break;
                }
            if (!fnd && WayPointDefs.debug)
                System.out.println("Skipping: >"+tok+"< at "+fp);
        }
    }

    /**
     * @param scale - factor multiplied by all positions (long/lat rectangle are
     *            1x1)
     * @return the position for the scaled point, or null if it is invalid
     */
    public static Position getPosition(Point p, int scale) {
        // This reverses the rectX/rectY mapping. At scale 10, point (575, 425) gives pX 57 and pY
        // 42 with a remainder of 30 minutes each. That yields 89-42 = 47° 30'N and 179-57 = 122°
        // 30'W.
        int degLat = 0, degLong = 0;
        // reverse of the rectX/rectY calculation in setPosition
        double minLat = 0, minLong = 0;
        String dirLat = "N", dirLong = "W";
        try {
            int pX = p.x / scale;
            int pY = p.y / scale;
            minLat = (p.y % scale) * 60 / (scale * 1.0);
            if (pY >= 90) {
                dirLat = "S";
                degLat = pY - 90;
            } else {
                degLat = 89 - pY;
                minLat = 60.0 - minLat;
            }
            // In the north or west, a zero remainder makes the minutes 60. This rolls over to the
            // next degree, so y = 420 gives 48°00'N.
            if (minLat >= 60.0) {
                minLat = 0;
                degLat++;
            }
            minLong = (p.x % scale) * 60 / (scale * 1.0);
            if (pX >= 180) {
                degLong = pX - 180;
                dirLong = "E";
            } else {
                degLong = 179 - pX;
                minLong = 60.0 - minLong;
            }
            if (minLong >= 60.0) {
                minLong = 0;
                degLong++;
            }
            if (WayPointDefs.debug)
                System.out.println("getPos(): " + p + ", " + degLat + " " + minLat
                        + ", " + degLong + " " + minLong + ",  scale:" + scale);
            return new Position(degLat, minLat, dirLat, degLong, minLong,
                    dirLong);
        } catch (BadPositionException bpe) {
            System.err.println("Bad position created in getPosition. Point="
                    + p + " scale=" + scale + "   " + bpe.getMessage());
            // Callers get null rather than an exception when the point is off the valid range.
            return null;
        }
    }
} // Position class
