package GPSStandIn;

import BraroRen.GPSDevices.GPSInterface;
import BraroRen.GPSDevices.Garmin.GarminDataParser;
import BraroRen.GPSDevices.Garmin.GarminGPSInterface;
import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.WPFileRecs;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for a Garmin GPS on a serial port, for running and testing GarminGPSInterface
 * without one. It answers the packet exchange GarminGPSInterface speaks, building and parsing
 * the packets with GarminGPSInterface's packet helpers and GarminDataParser.
 * <P> Its data come from a .wps waypoints file: the waypoints; the routes are the waypoints
 * grouped by their route field, numbered from 1 in the order they first appear; the track log
 * is the waypoints in file order. Waypoints, a route or a track log that the program writes
 * are kept, so a later read returns them, and are printed on the console.
 */
public class GarminDevice implements Runnable {
    /** a product id that GarminDataParser.getRecordParser knows */
    static final int ProductId = 73;
    static final int SwVersion = 100;

    private SerialPort port;
    private volatile boolean stopped = false;
    private GarminDataParser gdp;
    private String wpsFile;

    /** the waypoints, keyed on the GPS by their GPS name */
    public Positions wpts;
    /** the routes, Positions keyed by Integer route number; the description is the route name */
    public Hashtable rtes = new Hashtable();
    /** the track log */
    public Positions track;

    public GarminDevice(String devicePath, String wpsFile) throws IOException {
        this.wpsFile = wpsFile;
        gdp = GarminDataParser.getRecordParser(ProductId, SwVersion);
        wpts = readWpsFile(wpsFile);
        track = (Positions)wpts.clone();
        int rtNbr = 1;
        Hashtable byName = new Hashtable();
        for (int i=0; i < wpts.size(); i++) {
            String rtNm = wpts.get(i).getRoute();
            Positions px = (Positions)byName.get(rtNm);
            if (px == null) {
                px = new Positions(10);
                px.description = rtNm;
                byName.put(rtNm, px);
                rtes.put(new Integer(rtNbr++), px);
            }
            px.add(wpts.get(i));
        }
        port = SerialPort.getCommPort(devicePath);
        port.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 200, 0);
        if (!port.openPort())
            throw new IOException("Cannot open "+devicePath);
    }

    /**
     * Reads the position records of a .wps file as GPSDeviceCommunicator.getWptsFmFile does;
     * '#' header lines and 'End Of Leg' lines are skipped.
     */
    public static Positions readWpsFile(String fn) throws IOException {
        WPFileRecs lines = new WPFileRecs();
        BufferedReader in = new BufferedReader(new FileReader(fn));
        String s;
        while ((s = in.readLine()) != null) {
            if (!s.startsWith("#") && s.trim().length() > 15)
                lines.addElement(s);
        }
        in.close();
        int saveMode = Position.setParseMode(Position.PARSE_DEFAULT);
        try {
            return new Positions(lines);
        } catch (Exception ex) {
            throw new IOException("Bad record in "+fn+": "+ex);
        } finally {
            Position.setParseMode(saveMode);
        }
    }

    public void stop() {
        stopped = true;
    }

    /** Serves the program until stop() or the port closes */
    public void run() {
        System.out.println("Garmin stand-in serving "+wpts.size()+" waypoints, "+rtes.size()
                +" routes and a track log of "+track.size()+" points from "+wpsFile);
        try {
            while (true) {
                byte[] pkt = nextPacket();
                byte pid = pkt[GarminGPSInterface.PR_Pid];
                if (pid == GarminGPSInterface.PidAckByte || pid == GarminGPSInterface.PidNakByte)
                    continue;   // ACKs of packets already sent
                if (pid == GarminGPSInterface.PidProductRqst) {
                    byte[] data = GPSInterface.storIntLSB(new byte[4], 0, ProductId);
                    GPSInterface.storIntLSB(data, 2, SwVersion);
                    data = concat(data, GPSInterface.toNTString("Garmin stand-in"));
                    data = concat(data, GPSInterface.toNTString("data from "+wpsFile));
                    send(concat(ack(pid), packet(GarminGPSInterface.PidProductData, data)));
                } else if (pid == GarminGPSInterface.PidCommandData) {
                    sendRecords(GPSInterface.loadIntLSB(pkt, GarminGPSInterface.PR_Data));
                } else if (pid == GarminGPSInterface.PidRecords) {
                    receiveRecords();
                } else {
                    System.out.println("Garmin stand-in: ignored packet "+GPSInterface.showBytes(pkt));
                    send(ack(pid));
                }
            }
        } catch (EOFException ex) {
        } catch (Exception ex) {
            System.err.println("Garmin stand-in: "+ex);
        }
        port.closePort();
    }

    /** Answers a transfer command with ACK, Records, the data packets and Transfer complete */
    private void sendRecords(int cmnd) throws IOException {
        Vector pkts = new Vector();
        if (cmnd == GarminGPSInterface.CmndTransferWpt) {
            for (int i=0; i < wpts.size(); i++)
                pkts.addElement(packet(GarminGPSInterface.PidWptData, gdp.buildWptRecord(wpts.get(i))));
        } else if (cmnd == GarminGPSInterface.CmndTransferRte) {
            // route numbers are 0 to one less than the parser's maximum
            for (int n=0; n < gdp.getMaxRoutes(); n++) {
                Positions px = (Positions)rtes.get(new Integer(n));
                if (px == null) continue;
                gdp.setPositions(px);
                pkts.addElement(packet(GarminGPSInterface.PidRteHdr, gdp.buildRteHdr(""+n)));
                for (int i=0; i < px.size(); i++)
                    pkts.addElement(packet(GarminGPSInterface.PidRteWptData, gdp.buildWptRecord(px.get(i))));
            }
        } else if (cmnd == GarminGPSInterface.CmndTransferTrk) {
            for (int i=0; i < track.size(); i++)
                pkts.addElement(packet(GarminGPSInterface.PidTrkData, gdp.buildTrackLogRec(track.get(i))));
        } else {
            System.out.println("Garmin stand-in: command "+cmnd+" has no data here");
            send(ack(GarminGPSInterface.PidCommandData));
            return;
        }
        pkts.addElement(packet(GarminGPSInterface.PidXferCmplt, GPSInterface.storIntLSB(new byte[2], 0, cmnd)));
        // The ACK and the Records packet go together; each later packet waits for the ACK of the
        // one before.
        send(concat(ack(GarminGPSInterface.PidCommandData), packet(GarminGPSInterface.PidRecords,
                GPSInterface.storIntLSB(new byte[2], 0, pkts.size()-1))));
        for (int i=0; i < pkts.size(); i++) {
            byte[] pkt = nextPacket();
            if (pkt[GarminGPSInterface.PR_Pid] != GarminGPSInterface.PidAckByte) {
                System.out.println("Garmin stand-in: transfer ended by "+GPSInterface.showBytes(pkt));
                return;
            }
            send((byte[])pkts.elementAt(i));
        }
    }

    /**
     * Receives the packets of an upload after its Records packet, ACKing each, and keeps them as
     * waypoints, a route or the track log as the Transfer complete packet's command says.
     */
    private void receiveRecords() throws IOException {
        send(ack(GarminGPSInterface.PidRecords));
        Vector pkts = new Vector();
        byte[] pkt;
        while (true) {
            pkt = nextPacket();
            send(ack(pkt[GarminGPSInterface.PR_Pid]));
            if (pkt[GarminGPSInterface.PR_Pid] == GarminGPSInterface.PidXferCmplt) break;
            pkts.addElement(pkt);
        }
        int cmnd = GPSInterface.loadIntLSB(pkt, GarminGPSInterface.PR_Data);
        Positions px = new Positions(pkts.size()+1);
        if (cmnd == GarminGPSInterface.CmndTransferTrk) {
            for (int i=0; i < pkts.size(); i++)
                px.add(gdp.parseTrackLogRec((byte[])pkts.elementAt(i), GarminGPSInterface.PR_Data));
            track = px;
            print("Kept track log of "+px.size()+" points:", px);
        } else if (cmnd == GarminGPSInterface.CmndTransferRte) {
            byte[] hdr = (byte[])pkts.elementAt(0);
            int rtNbr = gdp.parseRouteHdr(hdr, GarminGPSInterface.PR_Data);
            px.description = gdp.parseRouteHdrCmnt(hdr, GarminGPSInterface.PR_Data).trim();
            for (int i=1; i < pkts.size(); i++)
                px.add(gdp.parseDataRec((byte[])pkts.elementAt(i), GarminGPSInterface.PR_Data));
            rtes.put(new Integer(rtNbr), px);
            print("Kept route "+rtNbr+" "+px.description+":", px);
        } else {
            // a waypoint replaces the one of the same GPS name; only waypoint data packets are waypoints
            for (int i=0; i < pkts.size(); i++) {
                if (((byte[])pkts.elementAt(i))[GarminGPSInterface.PR_Pid] != GarminGPSInterface.PidWptData) continue;
                Position p = gdp.parseDataRec((byte[])pkts.elementAt(i), GarminGPSInterface.PR_Data);
                px.add(p);
                int j = 0;
                while (j < wpts.size() && !wpts.get(j).getGPSName().equals(p.getGPSName())) j++;
                if (j < wpts.size())
                    wpts.set(p, j);
                else
                    wpts.add(p);
            }
            print("Kept "+px.size()+" waypoints:", px);
        }
    }

    private void print(String title, Positions px) {
        System.out.println("Garmin stand-in: "+title);
        for (int i=0; i < px.size(); i++)
            System.out.println("  "+px.get(i));
    }

    //*****************************************************************
    private byte[] packet(byte pid, byte[] data) {
        return GarminGPSInterface.genCheckSum(GarminGPSInterface.buildPacket(pid, data));
    }

    private byte[] ack(byte pid) {
        return GarminGPSInterface.buildACK(pid);
    }

    private byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length+b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private void send(byte[] bytes) throws IOException {
        if (port.writeBytes(bytes, bytes.length) != bytes.length)
            throw new EOFException("port closed");
    }

    private byte[] one = new byte[1];

    /** the next byte from the port; EOFException after stop() or when the port closes */
    private int readByte() throws EOFException {
        while (!stopped) {
            int n = port.readBytes(one, 1);
            if (n < 0) break;
            if (n == 1) return one[0];
        }
        throw new EOFException("stopped");
    }

    /** reads a byte that genCheckSum may have doubled if a DLE */
    private int readStuffed(ByteArrayOutputStream raw) throws EOFException {
        int b = readByte();
        raw.write(b);
        if (b == GarminGPSInterface.DLEChar) raw.write(readByte());
        return b;
    }

    /**
     * Reads the next packet the program sends: DLE, pid, size, data, checksum, DLE, ETX with
     * every DLE from the pid to the checksum doubled, and checks it with ckInputPacket.
     * @return the packet with single DLEs, the pid at PR_Pid and the data from PR_Data
     */
    private byte[] nextPacket() throws IOException {
        while (true) {
            while (readByte() != GarminGPSInterface.DLEChar);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            raw.write(GarminGPSInterface.DLEChar);
            int pid = readStuffed(raw);
            int size = readStuffed(raw) & 0xff;
            for (int i=0; i < size; i++) readStuffed(raw);
            readStuffed(raw);       // checksum
            raw.write(readByte());  // DLE
            raw.write(readByte());  // ETX
            try {
                return GarminGPSInterface.ckInputPacket(raw.toByteArray());
            } catch (Exception ex) {   // a bad checksum
                send(GarminGPSInterface.genCheckSum(new byte[] {GarminGPSInterface.DLEChar,
                        GarminGPSInterface.PidNakByte, 1, (byte)pid, GarminGPSInterface.PR_CheckSumHere,
                        GarminGPSInterface.DLEChar, GarminGPSInterface.ETX}));
            }
        }
    }
}
