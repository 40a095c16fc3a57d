package GPSStandIn;

import BraroRen.Position;
import BraroRen.Positions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stand-in for a GPS unit that talks NMEA 0183 on a serial port, for running and testing
 * GPS|Display NMEA input... (DisplayNMEA) and MicrologicGPSInterface without one.
 * <P> About once a second it sends $GPRMC, $GPGGA, $GPGLL and $GPRMB sentences for a position
 * moving along the waypoints, LegSecs seconds a leg, from the last one back to the first.
 * It serves the Micrologic exchange: the query $IIGPQ,WPL is answered with a $GPWPL for each
 * waypoint, $IIGPQ,RTE with the $GPRTE sentences of each route followed by the $GPWPL of its
 * waypoints, $IIGPQ,GLL with a $GPGLL for each track point. The $GPWPL, $GPRTE and $GPGLL
 * sentences the program writes are kept: a waypoint replaces the one of the same name, a route
 * the one of the same name, a track point is added to the track log. So a later read returns
 * them; they are printed on the console. Sentences with a bad checksum, or longer than NMEA's
 * 82 characters, are ignored.
 * <P> While the program talks to it, and until it has been quiet for HoldMs, it sends no
 * position reports, so its $GPGLL reports are not taken for track points.
 * <P> Its data come from a .wps waypoints file: the waypoints, named by their GPS name if they
 * have one; the routes are the waypoints grouped by their route field; the track log is the
 * waypoints in file order, a minute apart from the time the stand-in started.
 */
public class NMEADevice implements Runnable {
    static final int LegSecs = 30;
    static final long HoldMs = 10000;
    /** from the '$' up to the '*', as NMEA allows 82 characters with '*hh' and CR LF */
    static final int MaxSentLength = 77;

    private FileInputStream in;
    private FileOutputStream out;
    private boolean stopped = false;
    private String wpsFile;
    private long startTime = System.currentTimeMillis();
    /** when the program last sent something */
    private long lastHeard = 0;

    /** the waypoints, each the fields of its $GPWPL: lat, N/S, long, E/W, name */
    public Vector wpts = new Vector();
    /** the route names in the order they came */
    public Vector rteNms = new Vector();
    /** route name to a Vector of waypoint names */
    public Hashtable rtes = new Hashtable();
    /** the track points, each the fields of its $GPGLL: lat, N/S, long, E/W, time */
    public Vector track = new Vector();

    DecimalFormat latForm = new DecimalFormat("0000.000", new DecimalFormatSymbols(Locale.US));
    DecimalFormat longForm = new DecimalFormat("00000.000", new DecimalFormatSymbols(Locale.US));
    DecimalFormat oneDec = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    SimpleDateFormat timeForm = new SimpleDateFormat("HHmmss");
    SimpleDateFormat dateForm = new SimpleDateFormat("ddMMyy");

    public NMEADevice(String devicePath, String wpsFile) throws IOException {
        this.wpsFile = wpsFile;
        timeForm.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateForm.setTimeZone(TimeZone.getTimeZone("UTC"));
        Positions px = GarminDevice.readWpsFile(wpsFile);
        for (int i=0; i < px.size(); i++) {
            Position p = px.get(i);
            String nm = p.hasGPSName() ? p.getGPSName() : p.getName();
            String lat = latForm.format(degMin(p.decDegLat()));
            String lng = longForm.format(degMin(p.decDegLong()));
            wpts.addElement(new String[] {lat, p.getDirLat(), lng, p.getDirLong(), nm});
            track.addElement(new String[] {lat, p.getDirLat(), lng, p.getDirLong(),
                    timeForm.format(new Date(startTime+i*60000L))});
            Vector rte = (Vector)rtes.get(p.getRoute());
            if (rte == null) {
                rte = new Vector();
                rtes.put(p.getRoute(), rte);
                rteNms.addElement(p.getRoute());
            }
            rte.addElement(nm);
        }
        in = new FileInputStream(devicePath);
        out = new FileOutputStream(devicePath);
    }

    /** degrees as ddmm.mmm (dddmm.mmm), minutes rounded to 3 places first */
    static double degMin(double deg) {
        double mins = Math.round(deg*60000)/1000.0;
        int d = (int)(mins/60);
        return d*100+(mins-d*60);
    }

    /** ddmm.mmm (dddmm.mmm) and its N/S (E/W) as signed degrees */
    static double degrees(String degMin, String dir) {
        double v = Double.valueOf(degMin).doubleValue();
        int d = (int)(v/100);
        double deg = d+(v-d*100)/60;
        return dir.equals("S") || dir.equals("W") ? -deg : deg;
    }

    public void stop() {
        stopped = true;
    }

    /** Serves the program until stop() or the port closes */
    public void run() {
        System.out.println("NMEA stand-in serving "+wpts.size()+" waypoints, "+rteNms.size()
                +" routes and a track log of "+track.size()+" points from "+wpsFile);
        byte[] buf = new byte[1000];
        StringBuffer line = new StringBuffer();
        long nextReport = System.currentTimeMillis();
        try {
            while (!stopped) {
                int n = in.available();
                if (n > 0) {
                    n = in.read(buf, 0, Math.min(n, buf.length));
                    if (n < 0) break;
                    lastHeard = System.currentTimeMillis();
                    for (int i=0; i < n; i++) {
                        if (buf[i] == '\n') {
                            try {
                                received(line.toString().trim());
                            } catch (RuntimeException ex) {   // too few fields, say
                                System.out.println("NMEA stand-in: bad sentence ignored, "+ex);
                            }
                            line.setLength(0);
                        } else {
                            line.append((char)(buf[i] & 0xff));
                        }
                    }
                    continue;
                }
                long now = System.currentTimeMillis();
                if (now >= nextReport) {
                    if (now-lastHeard >= HoldMs && wpts.size() > 0)
                        sendReports(now);
                    nextReport = now+1000;
                }
                Thread.sleep(50);
            }
        } catch (Exception ex) {
            System.err.println("NMEA stand-in: "+ex);
        }
        try {
            in.close();
            out.close();
        } catch (IOException ex) {}
    }

    //*****************************************************************
    /** Handles a sentence the program sent, with its checksum */
    private void received(String s) throws IOException {
        System.out.println("NMEA stand-in got: "+s);
        int ix = s.lastIndexOf('*');
        // NMEA allows 82 characters with the CR LF
        if (!s.startsWith("$") || ix < 0 || !s.substring(ix+1).equals(checkSum(s.substring(0, ix)))
                || s.length() > 80) {
            System.out.println("NMEA stand-in: no sentence, bad checksum or too long, ignored");
            return;
        }
        String[] f = fields(s.substring(0, ix));
        String id = f[0].length() == 6 ? f[0].substring(3) : "";
        if (id.equals("GPQ")) {
            answer(f[1]);
        } else if (id.equals("WPL")) {
            String[] wp = new String[] {f[1], f[2], f[3], f[4], f[5]};
            int i = findWpt(wp[4]);
            if (i < 0)
                wpts.addElement(wp);
            else
                wpts.setElementAt(wp, i);
            System.out.println("NMEA stand-in: kept waypoint "+wp[4]);
        } else if (id.equals("RTE")) {
            // total, number, type, name, waypoint names; the first sentence starts the route
            Vector rte = (Vector)rtes.get(f[4]);
            if (rte == null)
                rteNms.addElement(f[4]);
            if (rte == null || f[2].equals("1")) {
                rte = new Vector();
                rtes.put(f[4], rte);
            }
            for (int i=5; i < f.length; i++) {
                if (f[i].length() > 0) rte.addElement(f[i]);
            }
            System.out.println("NMEA stand-in: kept route "+f[4]+" "+rte);
        } else if (id.equals("GLL")) {
            track.addElement(new String[] {f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : ""});
            System.out.println("NMEA stand-in: kept track point "+track.size());
        } else {
            System.out.println("NMEA stand-in: not served");
        }
    }

    /** Sends what the query for id asks for */
    private void answer(String id) throws IOException {
        int cnt = 0;
        if (id.equals("WPL")) {
            for (int i=0; i < wpts.size(); i++, cnt++)
                send(wpl((String[])wpts.elementAt(i)));
        } else if (id.equals("RTE")) {
            for (int r=0; r < rteNms.size(); r++) {
                String rtNm = (String)rteNms.elementAt(r);
                Vector rte = (Vector)rtes.get(rtNm);
                Vector parts = new Vector();
                String names = "";
                for (int i=0; i < rte.size(); i++) {
                    String nm = ","+rte.elementAt(i);
                    if (names.length() > 0 && ("$GPRTE,99,99,c,"+rtNm+names+nm).length() > MaxSentLength) {
                        parts.addElement(names);
                        names = "";
                    }
                    names += nm;
                }
                parts.addElement(names);
                for (int i=0; i < parts.size(); i++, cnt++)
                    send("$GPRTE,"+parts.size()+","+(i+1)+",c,"+rtNm+parts.elementAt(i));
                for (int i=0; i < rte.size(); i++) {
                    int j = findWpt((String)rte.elementAt(i));
                    if (j >= 0 && rte.indexOf(rte.elementAt(i)) == i) {
                        send(wpl((String[])wpts.elementAt(j)));
                        cnt++;
                    }
                }
            }
        } else if (id.equals("GLL")) {
            for (int i=0; i < track.size(); i++, cnt++) {
                String[] t = (String[])track.elementAt(i);
                send("$GPGLL,"+t[0]+","+t[1]+","+t[2]+","+t[3]+","+t[4]+",A");
            }
        }
        System.out.println("NMEA stand-in: answered the query for "+id+" with "+cnt+" sentences");
    }

    private String wpl(String[] wp) {
        return "$GPWPL,"+wp[0]+","+wp[1]+","+wp[2]+","+wp[3]+","+wp[4];
    }

    private int findWpt(String nm) {
        for (int i=0; i < wpts.size(); i++) {
            if (((String[])wpts.elementAt(i))[4].equals(nm)) return i;
        }
        return -1;
    }

    /**
     * Sends the position reports for the time now: on the leg from waypoint k to k+1 that the
     * time falls in, at the part of it the time says, with the speed that covers it in LegSecs.
     */
    private void sendReports(long now) throws IOException {
        double secs = (now-startTime)/1000.0;
        int k = (int)(secs/LegSecs) % wpts.size();
        double part = (secs % LegSecs)/LegSecs;
        String[] from = (String[])wpts.elementAt(k);
        String[] to = (String[])wpts.elementAt((k+1) % wpts.size());
        double lat0 = degrees(from[0], from[1]), long0 = degrees(from[2], from[3]);
        double lat1 = degrees(to[0], to[1]), long1 = degrees(to[2], to[3]);
        double lat = lat0+(lat1-lat0)*part, lng = long0+(long1-long0)*part;
        double speed = distance(lat0, long0, lat1, long1)*3600/LegSecs;   // knots
        double range = distance(lat, lng, lat1, long1);
        String pos = latForm.format(degMin(Math.abs(lat)))+","+(lat < 0 ? "S" : "N")+","
                +longForm.format(degMin(Math.abs(lng)))+","+(lng < 0 ? "W" : "E");
        String dest = to[0]+","+to[1]+","+to[2]+","+to[3];
        String time = timeForm.format(new Date(now));
        send("$GPRMC,"+time+",A,"+pos+","+oneDec.format(speed)+","
                +oneDec.format(bearing(lat0, long0, lat1, long1))+","+dateForm.format(new Date(now))+",,");
        send("$GPGGA,"+time+","+pos+",1,08,1.0,0.0,M,0.0,M,,");
        send("$GPGLL,"+pos+","+time+",A");
        // arrived when the destination is less than a second away
        send("$GPRMB,A,0.00,R,"+from[4]+","+to[4]+","+dest+","+oneDec.format(range)+","
                +oneDec.format(bearing(lat, lng, lat1, long1))+","+oneDec.format(speed)+","
                +(range*3600 < speed ? "A" : "V"));
    }

    /** nautical miles between two points, on a flat chart scaled at their middle latitude */
    static double distance(double lat0, double long0, double lat1, double long1) {
        double dy = (lat1-lat0)*60;
        double dx = (long1-long0)*60*Math.cos(Math.toRadians((lat0+lat1)/2));
        return Math.sqrt(dx*dx+dy*dy);
    }

    /** true bearing in degrees from the first point to the second */
    static double bearing(double lat0, double long0, double lat1, double long1) {
        double dy = lat1-lat0;
        double dx = (long1-long0)*Math.cos(Math.toRadians((lat0+lat1)/2));
        double b = Math.toDegrees(Math.atan2(dx, dy));
        return b < 0 ? b+360 : b;
    }

    //*****************************************************************
    /** the XOR of the characters after the '$', in two hex digits */
    static String checkSum(String s) {
        int cs = 0;
        for (int i=1; i < s.length(); i++)
            cs ^= s.charAt(i);
        String hex = Integer.toHexString(cs & 0xff).toUpperCase();
        return hex.length() < 2 ? "0"+hex : hex;
    }

    /** the fields between the commas, empty ones kept */
    static String[] fields(String s) {
        Vector v = new Vector();
        int ix = 0, iy;
        while ((iy = s.indexOf(',', ix)) >= 0) {
            v.addElement(s.substring(ix, iy));
            ix = iy+1;
        }
        v.addElement(s.substring(ix));
        String[] f = new String[v.size()];
        v.copyInto(f);
        return f;
    }

    private void send(String s) throws IOException {
        out.write((s+"*"+checkSum(s)+"\r\n").getBytes("US-ASCII"));
        out.flush();
    }
}
