package BraroRen.GPSDevices.Garmin;

import SyviVel.ChoiceOfYesOrNo;
import SyviVel.ErrDialog;
import SyviVel.GetInput;
import SyviVel.ShowMsgBox;

import SerialComm.SerialConnection;
import SerialComm.SerialConnectionException;
import SerialComm.SerialParameters;

import BraroRen.GPSDevices.GPSInterface;
import BraroRen.GPSDevices.InvalidDataException;
import BraroRen.GPSDevices.SerialCommException;
import BraroRen.GPSDevices.TransferAbortedException;
import BraroRen.Position;
import BraroRen.Positions;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
* This class implements the Garmin specific aspects of the
* Serial data transfer as defined in Garmin GPS Interface
* Specification.
* <P> It uses the GarminDataParser objects to decode the raw
* data from the GPS into Position objects that can be used elsewhere.
*/
public class GarminGPSInterface extends GPSInterface {
    final String GPSDownLoadFN = "GPSDownLoad.wps";
    final String GPSTrackLogFN = "GPSTrackLog.wps";
    final String GPSDownLoadDesc = "Waypoints downloaded from Garmin GPS ";

    // Garmin limits
    public final int IdentLength = 6;   // maximum 6
    /** Warning: changing the following may cause index problems */
    public final int MAXWPperRoute = 30;
    /** Warning: changing the following may cause index problems */
    public final int MAXNbrRoutes = 20;
    /** Warning: changing the following may cause index problems */
    public final int MAXNbrWPs = 500;
    /**
     * One polling step in getNextRecord. The total wait is bounded by timeOutms.
     */
    final int WaitTime = 50;    // waitFor loop time in milliseconds

    // offsets to fields in a packet
    /** leading DLE offset in a packet */
    public static final int PR_DLE = 0;
    /** PID byte offset in a packet */
    public static final int PR_Pid = 1+PR_DLE;
    /** size byte offset in a packet */
    public static final int PR_Size = 1+PR_Pid;
    /** start of data offset in a packet (counting the headers) */
    public static final int PR_Data = 1+PR_Size;
    /** bytes of header in a packet */
    public static final int PR_LenHdr = PR_Data;
    /** placeholder written where the checksum goes in a packet */
    public static final byte PR_CheckSumHere = (byte)0xCC;  // The checksum byte
    /** bytes of trailer in a packet (including checksum) */
    public static final int PR_LenTrlr =  3;
    /** bytes of header + trailer in a packet (not a DLE) */
    public static final int MIN_PACKET_Len = 3 + PR_LenTrlr;
    /** local notation for checksum magic constant */
    public static final int PR_CheckSumConstant = 0x100;
    /** first byte offset in a packet that is included in the checksum */
    public static final int PR_StartCS =  1 + PR_DLE;

    // values
    public static final byte DLEChar  = 0x10;
    /**
     * The DLE ETX pair ends every packet. A DLE inside the data is sent doubled, so a single DLE
     * followed by ETX can only be the trailer.
     */
    public static final byte ETX     = 0x03;  // last byte in packet after DLE

    // Some conversion factors
    /** 180 degrees in semi-circles (2 ** 31) */
    public static final long SEMI_CIRCLE_FCTR = 0x80000000L;  // for comparisons
    /** 180 degrees */
    public static final double SC_180Degrees = 180.0;
    /** degree to semi-circle conversion factor */
    public static final double DegToSCFctr = 1.1930464711111112E07;
    /** semi-circle to degree conversion factor */
    public static final double SCToDegFctr = 8.381903171539307e-08;

    public static final byte PidAckByte    = 0x06;
    public static final byte PidNakByte     = 0x15;

    /**
     * Pids above 0x7F are written as negative bytes so they compare directly with the signed
     * rec[0]: -3, -2 and -1 are 0xFD, 0xFE and 0xFF on the wire.
     */
    public static final byte PidProtocolArray = -3;
    public static final byte PidProductRqst = -2;
    public static final byte PidProductData = -1;
    public static final byte PidCommandData = 10;
    public static final byte PidXferCmplt = 12;
    public static final byte PidDateTimeData = 14;
    public static final byte PidPositionData = 17;
    public static final byte PidPrxWptData = 19;
    /** PID for Received or ready to send a list of records
    * (flag to begin data transfer)
    */
    public static final byte PidRecords = 27;
    /** PID for start of Route records */
    public static final byte PidRteHdr = 29;
    public static final byte PidRteWptData = 30;
    public static final byte PidAlmanacData = 31;
    public static final byte PidTrkData = 34;
    public static final byte PidWptData = 35;
    public static final byte PidRteLinkData = 98;
    public static final byte PidTrkHdr = 99;

    // offsets in the data of a product data record
    static final int PD_ProductID = 0;  //  PID_ProductData offset
    static final int PD_SoftwareVersion = PD_ProductID+2; // PID_ProductData offset
    static final int PD_ProdDesc = PD_SoftwareVersion+2; // PID_ProductData data

    // Some common Packets
    public static final byte CmndAbortTransfer = 0;        //  PID_CommandData  data for packet
    public static final byte CmndTransferAlm = 1;          //  PID_CommandData  data for packet
    public static final byte CmndTransferPosn = 2;         //  PID_CommandData  data for packet
    public static final byte CmndTransferPrx = 3;          //  PID_CommandData  data for packet
    public static final byte CmndTransferRte = 4;          //  PID_CommandData  data for packet
    public static final byte CmndTransferTime = 5;         //  PID_CommandData  data for packet
    public static final byte CmndTransferTrk = 6;          //  PID_CommandData  data for packet
    public static final byte CmndTransferWpt = 7;          //  PID_CommandData  data for packet
    public static final byte CmndTurnOffPwr = 8;           //  PID_CommandData  data for packet
    public static final byte CmndStartPvtData = 49;        //  PID_CommandData  data for packet
    public static final byte CmndStopPvtData = 50;         //  PID_CommandData  data for packet

    private SerialParameters parameters = new SerialParameters();
    // serialconnection does the comm to the gps
    private SerialConnection connection;
    /**
     * Stays -1 until openGPS reads the product data.
     */
    private int productId = -1;
    private int swVersion = -1;
    private String protocolArray = "";
    private GarminDataParser gdp;   // object to parse gps records
    /**
     * Filled by downLoadWpts and keyed by buildGPSName form. checkWpts and checkRoute refuse to
     * run while it is null.
     */
    Hashtable usedNames;  // names of waypoint on the gps
    boolean[] rtNbrs;     // route numbers in use on GPS
    Positions wpPos;      // waypoints in gps

    final String KeySepStr = " - ";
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
    * <P> Opens the port, requests the product data and selects
    * the matching GarminDataParser.
    */
    public void openGPS(Frame f, String portNm, String baudRt)
            throws SerialCommException {
        // Every exit path below must call resetCursor with this array, or the frame keeps the wait
        // cursor.
        Cursor[] preCursor = setWaitCursor(f);  // show wait cursor
        parameters.setPortName(portNm);
        parameters.setBaudRate(baudRt);
        connection = new SerialConnection(f, parameters);
        try {
            connection.openConnection();  // Garmin must be initialized via setup menu
        } catch(SerialConnectionException ex) {
            System.err.println("Open port error "+ex+"\n on port: "+parameters.getPortName());
            resetCursor(f, preCursor);  // restore cursors
            throw new SerialCommException("openGPS: open port error, "+ex);
        }
        // To get here openConnection() was successful.  Port connection ok
        byte[] rec = buildPacket(PidProductRqst, null);
        // buildPacket leaves only a placeholder, so the checksum must be added before this request
        // goes out.
        rec = genCheckSum(rec);        // calc newchecks byte and build return packet
        try {

            // write it
            connection.writeBytes(rec);   //!!! <== serial I/O !!!

            // get response
            rec = getNextRecord();
            if (rec == null) {
                System.err.println("openGPS: read null rec from "+parameters.getPortName());
                resetCursor(f, preCursor);
                throw new SerialCommException("openGPS read null record");
            }
            // The device must ACK the product request before it sends product data. Anything else
            // ends the open with the port still open.
            if (rec[0] != PidAckByte) {
                System.out.println("openGPS() didn't get ACK. Got "+(rec[0]&0xff)+" rec="+showBytes(rec));
                resetCursor(f, preCursor);
                throw new SerialCommException("openGPS received unknown record "+(rec[0]&0xff));
            }
            // next packet should be of type PID_ProductData (0xff)
            rec = getNextRecord();

            // The second record is used as PidProductData. A null here (no product data before the
            // timeout) ends the open like a null first record.
            if (rec == null || rec[0] != PidProductData) {
                System.err.println("openGPS() Unknown record type:  rec="+(rec == null ? "null" : showBytes(rec)));
                resetCursor(f, preCursor);
                throw new SerialCommException("openGPS received "+(rec == null ? "null record" : "unknown record "+(rec[0]&0xff)));
            }
            // Data is in the rec starting after the pid byte
            productId = loadIntLSB(rec, 1+PD_ProductID);
            // rec[0] is the pid, so the data offsets here are shifted by one. The description
            // starts at 5, and the text after it starts at strStart = 1 pid + 4 id/version bytes +
            // description length + 1 byte after it. For example, a 10-character description gives
            // 16.
            swVersion = loadIntLSB(rec, 1+PD_SoftwareVersion);

            // strings can be longer than Garmin says.  This 'should' allow for it
            int strStart = getNTString(rec, 1+PD_ProdDesc).length()+1+1+4;  // add size, DLE and cksum bytes

            // parse NT string starting at PD_ProdDesc for prod. description
            setProductData("Product id: "+productId+" Software version: "+swVersion
                    +" Product description: "+getNTString(rec, 1+PD_ProdDesc)
                    +"\n More comments: "+getNTString(rec, strStart));
            // send ACK
            connection.writeBytes(buildACK(PidProductData));

            // The parser depends on the product id and software version just read. Every later
            // transfer uses gdp, so it must be set before any other method runs.
            gdp = GarminDataParser.getRecordParser(productId, swVersion);

            // Reads and logs one more queued packet, so it is not mistaken for a reply to the next
            // command.
            if (getNbrBytes() >= MIN_PACKET_Len) {
                rec = getNextRecord();
                System.out.println("openGPS() extra record: "+showBytes(rec));
            }
        } catch(SerialConnectionException ex) {
            System.err.println("openGPS() error "+ex);
            resetCursor(f, preCursor);
            throw new SerialCommException(ex.getMessage());
        } catch (SerialCommException ex) {
            resetCursor(f, preCursor);
            throw ex;  // pass it on
        } catch (Exception ex) {
            // Other exceptions are only logged. openGPS then returns normally, and gdp is set only
            // if the failure came after the parser was chosen.
            System.err.println("openGPS() error2 rec="+(rec != null ? showBytes(rec) : "null")+"\n"+ex);
            ex.printStackTrace();
        }
        resetCursor(f, preCursor);
    }   // end of openGPS


    //***************************************************************
    //    the following deal with serial I/O to the Garmin mainly by means of getNextRecord()
    private byte[] readBytes = new byte[1000];
    /**
     * readBytes[rdPtr..wrtPtr) holds received bytes not yet turned into records. wrtPtr is the
     * next free slot, and rdPtr is the start of the next unparsed frame.
     */
    private int wrtPtr = 0;
    private int rdPtr = 0;

    /** use getNextRecord to get record as byte[]. It does all the parsing.
    * <P> getNbrBytes returns number of bytes available to be read
    */
    int getNbrBytes() {
        // Counts bytes still waiting in the port plus bytes already buffered but unparsed. Callers
        // compare it with MIN_PACKET_Len to decide whether another packet may be waiting.
        return connection.getNbrBytes()+wrtPtr-rdPtr;
    }

    /** True when readBytes[rdPtr..wrtPtr) holds a whole frame's DLE ETX; a doubled DLE is a data byte */
    private boolean frameBuffered() {
        for (int i=rdPtr; i < wrtPtr-1; i++) {
            if (readBytes[i] == DLEChar && readBytes[i+1] == DLEChar) i++;
            else if (readBytes[i] == DLEChar && readBytes[i+1] == ETX) return true;
        }
        return false;
    }

    /** Uses rdPtr & wrtPtr along with readBytes to store, get & get data from connection
    */
    byte[] getNextRecord() throws BadCheckSumException {
        int ix=-1;
        int iy=-1;
        byte[] rec = null;

        try {
            // check if need to read more
            if (!frameBuffered()) {    // do we have wait then get bytes
                // The buffer is refilled whenever it holds no whole frame, so a frame split across
                // reads is completed. svPtr tells whether connection.getBytes added anything.
                int svPtr = wrtPtr;
                int lpCnt = 0;
                // Polls every WaitTime ms until a whole frame is in or about timeOutms has passed. On
                // timeout without new bytes the method returns null, and callers that index rec[0]
                // then fail inside their own catch blocks.
                do {
                    wrtPtr = connection.getBytes(readBytes, wrtPtr);
                    if (frameBuffered()) break;  // if a whole frame done
                    try {
                        Thread.sleep(WaitTime);  // wait
                    } catch (Exception e) {}  // interrupted exception
                } while (lpCnt++*WaitTime <= timeOutms);  // wait until data available
                // No new bytes arrived, so null is returned and neither pointer changes.
                if (svPtr >= wrtPtr) {   // timed out without new bytes
                    System.err.println("getNextRecord(): no data after "+(lpCnt*WaitTime)+"ms,"
                            +"  svPtr="+svPtr+", wrtPtr="+wrtPtr);
                    return null;
                }
            }
            boolean found=false;
            for (ix=rdPtr; ix < wrtPtr; ix++) {
                // A frame starts at a DLE whose next byte is neither DLE nor ETX. That rule skips
                // a stuffed DLE pair inside data and the DLE of a DLE ETX trailer, so scanning can
                // start in the middle of leftover bytes.
                if (readBytes[ix] == DLEChar && readBytes[ix+1] != DLEChar && readBytes[ix+1] != ETX) {
                    found=true;  // a leading DLE not followed by DLE or ETX
                    break;
                }
            }
            if (found) {
                // look for the trailing DLE|ETX
                found = false;
                for (iy=ix+1; iy < wrtPtr; iy++) {  // one byte allowance at end
                    if (readBytes[iy] == DLEChar && readBytes[iy+1] == DLEChar) {
                        iy++;   // a doubled DLE is one data byte, never the trailer
                    } else if (readBytes[iy] == DLEChar && readBytes[iy+1] == ETX) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    // leading DLE & trailing pair are removed and interior DLE pairs are replaced by one.
                    rec = new byte[iy-ix-3];   // we skip DLE-?...DLE-ETX when getting
                    rec[0] = readBytes[ix+1];  // store pid # byte
                    long ckSum = 0;
                    int i=1;  // when factor in PID no
                    for (; i < rec.length; i++) {
                        // For i=1 this reads readBytes[ix+3], the first data byte after DLE, pid
                        // and size. Each skipped stuffed DLE advances ix, so later data bytes
                        // shift by one more.
                        rec[i] = readBytes[ix+3+i-1]; // start factor in PID & skip to data
                        // ckSum is accumulated here, but nothing below compares it with the
                        // received checksum byte.
                        ckSum += rec[i];
                        // A data DLE arrives doubled on the wire. Bumping ix drops the second
                        // copy, so rec keeps one 0x10.
                        if (rec[i] == DLEChar && readBytes[ix+3+i] == DLEChar) ix++;
                    }

                    // rdPtr moves past the ETX. Any bytes after it stay buffered for the next
                    // call.
                    rdPtr = iy+2;  // skip DLE & ETX
                    // Once every buffered byte has been consumed, both pointers return to 0, so
                    // the next read refills readBytes from its start.
                    if (rdPtr >= wrtPtr) {
                        wrtPtr = 0;
                        rdPtr = 0;
                    }
                    return rec;
                } // end found 2nd DLE|ETX
                System.err.println("getNxtRec: no (DLE|ETX) found");
                return null;
            } // no leading DLE found
            System.err.println("getNxtRec: no leading DLE found");
            return null;
        } catch (Exception ex) {
            System.err.println("getNxtRec() ex  wrt="+wrtPtr+" rd="+rdPtr
                    +(rec == null ? " null" : " "+showBytes(rec))
                    +" ix="+ix+" iy="+iy
                    +"\n  ex:"+ex);
        }
        return null;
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
    * <P> Parses data and returns result as Positions object.  Also generates
    * {@link #usedNames} which is used by {@link #checkWpts checkWpts}
    */

    public Positions downLoadWpts(Frame f)
            throws SerialCommException, TransferAbortedException {
        new ShowMsgBox("Note:"
                , "Set the GPS to Interface GRMN/GRMN\n Access via SETUP MENU | INTERFACE\n Should display: HOST and WAITING..."
                , f, false);  // ask user to set gps to interface mode
        Position p;
        Positions px = null;
        Cursor[] preCursor = setWaitCursor(f);  // show wait cursor
        int nbrPos = 1;    // will be set by records packet
        // Drains and ACKs any packets left from earlier exchanges, so the first reply read below
        // belongs to this command.
        flushBuffers();
        byte[] rec = buildCmnd(CmndTransferWpt);
        try {
            connection.writeBytes(rec);

            // Garmin connection initially sends: PidProtocolArray, PidXferCmplt, PidAck, <Position data>
            // others may vary

            rec = getNextRecord();

            // The device may send a protocol array and a transfer-complete packet before its ACK.
            // Each is consumed only if present.
            if (rec[0] == PidProtocolArray) {
                saveProtocols(rec);
                rec = getNextRecord();
            }

            if (rec[0] == PidXferCmplt) {
                rec = getNextRecord();
                System.out.println("DL recvd1b: "+showBytes(rec));   // should be wayPnts
            }

            // When no ACK came, the next record is still taken as the reply, so a missing ACK
            // costs one read rather than failing.
            if (rec[0] == PidAckByte) {
                // wait for rec to get proper answer
                rec = getNextRecord();
            } else {
                System.out.println("DL didn't get ACK. Got "+(rec[0]&0xff));
                rec = getNextRecord();
                System.out.println("DL recvd2a: "+showBytes(rec));   // should be wayPnts
            }
            // The transfer begins only with a PidRecords packet, whose data is the count of
            // records to follow.
            if (rec[0] != PidRecords) {
                System.out.println("DL didn't get PidRecords. Got "+(rec[0]&0xff));
                resetCursor(f, preCursor);
                return null;
            }
            // The count drives the loop. Reaching PidXferCmplt or a null read stops it early.
            nbrPos   = loadIntLSB(rec, 1);   // data follows the pid byte

            //send ack pid == PidRecords
            connection.writeBytes(buildACK(PidRecords));    // dummy ACK

            // get another record
            rec = getNextRecord();

            // send ACK
            connection.writeBytes(buildACK(rec[0]));
            // The first data record was read and ACKed before the loop. Each pass parses the
            // current record, then reads and ACKs the next.
            px = new Positions(nbrPos);
            for (int i=0; i<nbrPos; i++) {
                if (abortXfer) {
                    abortXfer = false;
                    throw new TransferAbortedException("Reading waypoints aborted after "+i);
                }
                p = gdp.parseDataRec(rec, 1);   // data follows the pid byte; parse it
                px.add(p);

                // next packet is type PidWptData or PidXferCmplt
                rec = getNextRecord();
                if (rec == null) {
                    System.out.println("DL read pos loop got null rec at "+i);
                    break;
                }
                // send ACK
                connection.writeBytes(buildACK(rec[0]));    // dummy ACK
                // The completion packet is ACKed like any other before the loop ends. Other
                // unexpected pids are logged and still parsed on the next pass.
                if (rec[0] == PidXferCmplt) break;
                if (rec[0] != PidWptData) {
                    System.err.println("DL read non WptData record "+showBytes(rec));
                }
            }

            if (getNbrBytes() >= MIN_PACKET_Len) {
                rec = getNextRecord();

                // send ACK
                connection.writeBytes(buildACK(rec[0]));    // dummy ACK
                System.out.println("DL extra records: "+showBytes(rec));    // probably NAK
            }
        } catch (Exception ex) {
            System.err.println("downLoadWpts() Error: "+ex);
            System.out.println("DL ex rec: "+showBytes(rec));
            resetCursor(f, preCursor);
            return null;  // bad read
        }
        resetCursor(f, preCursor);
        // An empty owner from GPSInterface makes the user type one. That answer is stored only on
        // this set.
        px.owner = getOwner();
        if (getOwner().equals("")) {
            GetInput gi = new GetInput("Please enter owner name for these waypoints", f, 15, "Set owner");
            px.owner = gi.getResponse();
        }
        // build hashtable
        Hashtable ht = new Hashtable(px.size());
        // Keys are normalised with buildGPSName, so names differing only in case or dropped
        // characters collapse to one entry, and the later waypoint wins.
        for (int i=0; i < px.size(); i++) {
            // longer names ignored
            String gpsName = buildGPSName(px.get(i).getGPSName());  // convert to proper format
            ht.put(gpsName, px.get(i));
        }
        usedNames = ht;

        px.description = GPSDownLoadDesc+(new Date());
        px.fileName = GPSDownLoadFN;
        // checkWpts refuses to run until usedNames and wpPos have been filled here.
        wpPos = px;
        return px;
    }

    //*****************************************************************************
    /** Routine to read routes from GPS.
    * <P> Parses data and returns result as a Hashtable of Positions
    * with the key being: two digit route number, " - " and route name
    */
    public Hashtable downLoadRtes(Frame f)
            throws SerialCommException, TransferAbortedException {
        Cursor[] preCursor = setWaitCursor(f);  // show wait cursor
        flushBuffers();
        Hashtable routes = new Hashtable();
        String rtNm = "";   // Route Name; temp variable
        Positions px=null;
        int nbrRtes = 0;
        // rtNbrs is indexed directly by each header's route number, so it has MAXNbrRoutes+1
        // slots. A larger number throws and ends the read as a SerialCommException.
        int rtNbr = 0;

        // this array identifies which routes uses when writing routes
        //  0th should always be false
        rtNbrs = new boolean[MAXNbrRoutes+1]; // initialized to false
        byte[] rec = buildCmnd(CmndTransferRte);

        try {
            connection.writeBytes(rec);
            // Garmin connection initially sends: PidProtocolArray, PidXferCmplt, PidAck, <Position data>
            // others may vary
            rec = getNextRecord();

            if (rec[0] == PidProtocolArray) {
                saveProtocols(rec);
                rec = getNextRecord();
            }
            if (rec[0] == PidAckByte) {
                // wait for rec to get proper answer
                rec = getNextRecord();
            } else {
                System.err.println("DLRte didn't get ACK. Got "+(rec[0]&0xff));
            }
            if (rec[0] != PidRecords) {
                // Even on an unexpected reply, the record is ACKed so the device is not left
                // waiting.
                connection.writeBytes(buildACK(rec[0]));
                System.err.println("DLRte didn't get PidRecords. Got "+(rec[0]&0xff));
                resetCursor(f, preCursor);
                return null;
            }

            // This counts route headers and route waypoints together, not routes.
            int nbrRecs   = loadIntLSB(rec, 1);   // data follows the pid byte

            //send ack pid == PidRecords
            connection.writeBytes(buildACK(PidRecords));    // dummy ACK

            // get owner name
            String owner = getOwner();
            if (owner.equals("")) {
                GetInput gi = new GetInput("Please enter owner name for these waypoints", f, 15, "Set owner");
                owner = gi.getResponse();
            }

            int idx = 0;
            for (idx=0; idx < nbrRecs; idx++) {
                if (abortXfer) {
                    abortXfer = false;
                    throw new TransferAbortedException("Reading routes aborted after "+idx);
                }

                // get record; next packet should be of type PidRteHdr, PidXferCmplt, or PidRteWptData
                rec = getNextRecord();
                if (rec == null) {
                    System.out.println("DLRte read pos loop got null rec at "+idx);
                    break;
                }
                // send ACK
                connection.writeBytes(buildACK(rec[0]));
                if (rec[0] == PidRteHdr || rec[0] == PidXferCmplt)  {
                    // A route is stored only when the next header or the completion packet
                    // arrives, since only then is it known to be complete. The key is the route
                    // number padded to two digits, " - ", and the name, e.g. "05 - HOME".
                    if (px != null) {        // check if existing route
                        // routes.put(nbr+" - "+Name, PointVec for Name);
                        routes.put((rtNbr < 10 ? "0" : "")+Integer.toString(rtNbr)+KeySepStr+rtNm, px);
                    }
                    // The completion packet ends the loop with idx below nbrRecs, so the final put
                    // below is skipped and the route is not stored twice.
                    if (rec[0] == PidXferCmplt) break;  // all done
                    // parse route header; data follows the pid byte
                    rtNbr = gdp.parseRouteHdr(rec, 1);
                    // Marks the number as in use, for checkRoute.
                    rtNbrs[rtNbr] = true;  // set in use
                    rtNm = gdp.parseRouteHdrCmnt(rec, 1);
                    px = new Positions(MAXWPperRoute);
                    // use route number when there is no name
                    if (rtNm.equals(""))
                        px.description = "Route number "+rtNbr;
                    else
                        px.description = rtNm;
                    px.fileName = "Route"+rtNbr+".wps";    // file name from route number
                    px.owner = owner;      // all are the same
                } else if (rec[0] == PidRteWptData) {
                    Position p = gdp.parseDataRec(rec, 1);   // data follows the pid byte
                    // parse it
                    px.add(p);
                } else {
                    System.err.println("DLRte got unknown rec type: "+(rec[0]&0xff));
                    // ignore the record
                }
            } // end reading rcds
            // Reached only when the count ran out without a completion packet, so the last route
            // has not yet been stored. After a null read, the last route is not stored, and with a
            // count of zero there is none.
            if (idx == nbrRecs && px != null) { // at end, add last route
                // routes.put(nbr+" - "+Name, with PointVec for Name);
                routes.put((rtNbr < 10 ? "0" : "")+Integer.toString(rtNbr)+KeySepStr+rtNm, px);
            }

            if (getNbrBytes() >= MIN_PACKET_Len) {
                rec = getNextRecord();

                // send ACK
                connection.writeBytes(buildACK(rec[0]));
                System.out.println("DLRte extra record: "+showBytes(rec));
                // probably NAK
            }
        } catch (Exception ex) {
            System.err.println("DLRte: ex "+ex);
            resetCursor(f, preCursor);
            // Every failure, including a user abort raised inside the try, leaves as
            // SerialCommException.
            throw new SerialCommException(ex.getMessage());
        }
        resetCursor(f, preCursor);

        return routes;    // return list of positions.
    }

    //***************************************************************
    /** Returns any track log recorded.  Returns null if the read fails
    * <P> Data owner is taken from {@link GPSInterface#getOwner getOwner}
    */
    public Positions readTrackLog(Frame frm)
            throws SerialCommException, TransferAbortedException {
        Position p;
        Positions px=null;
        Cursor[] preCursor = setWaitCursor(frm);
        int nbrPos = 1;    // will be set by records packet
        flushBuffers();
        byte[] rec = buildCmnd(CmndTransferTrk);
        try {
            connection.writeBytes(rec);
            // Garmin connection initially sends: PidProtocolArray, PidXferCmplt, PidAck, <Position data>
            // others may vary
            rec = getNextRecord();

            if (rec[0] == PidProtocolArray) {
                saveProtocols(rec);
                rec = getNextRecord();
            }
            if (rec[0] == PidXferCmplt) {
                rec = getNextRecord();
                System.out.println("RTL recvd1b: "+showBytes(rec));   // should be wayPnts
            }
            if (rec[0] == PidAckByte) {
                // wait for rec to get proper answer
                rec = getNextRecord();
            } else {
                System.out.println("RTL didn't get ACK. Got "+(rec[0]&0xff));
                rec = getNextRecord();
                System.out.println("RTL recvd2a: "+showBytes(rec));   // should be wayPnts
            }
            if (rec[0] != PidRecords) {
                System.out.println("RTL didn't get PidRecords. Got "+(rec[0]&0xff));
                resetCursor(frm, preCursor);
                return null;
            }
            nbrPos   = loadIntLSB(rec, 1);   // data follows the pid byte
            //send ack pid == PidRecords
            connection.writeBytes(buildACK(PidRecords));    // dummy ACK
            // get another record
            rec = getNextRecord();
            // send ACK
            connection.writeBytes(buildACK(rec[0]));
            px = new Positions(nbrPos);
            for (int i=0; i<nbrPos; i++) {
                if (abortXfer) {
                    abortXfer = false;
                    throw new TransferAbortedException("Reading track logs aborted after "+i);
                }
                // The same receive pattern as downLoadWpts, but track records are parsed with
                // parseTrackLogRec.
                p = gdp.parseTrackLogRec(rec, 1);   // data follows the pid byte
                px.add(p);
                // next packet is type PidTrkData or PidXferCmplt
                rec = getNextRecord();
                if (rec == null) {
                    System.out.println("RTL read pos loop got null rec at "+i);
                    break;
                }
                // send ACK
                connection.writeBytes(buildACK(rec[0]));    // dummy ACK
                if (rec[0] == PidXferCmplt) break;
                if (rec[0] != PidTrkData) {
                    System.err.println("RTL read non TrackLog record "+showBytes(rec));
                }
            }
            if (getNbrBytes() >= MIN_PACKET_Len) {
                rec = getNextRecord();

                // send ACK
                connection.writeBytes(buildACK(rec[0]));
                System.out.println("RTL extra records: "+showBytes(rec));    // probably NAK
            }
        } catch (Exception ex) {
            System.err.println("readTrackLog() Error: "+ex);
            System.out.println("RTL ex rec: "+showBytes(rec));
            resetCursor(frm, preCursor);
            return null;  // bad read
        }
        resetCursor(frm, preCursor);
        px.owner = getOwner();
        if (getOwner().equals("")) {
            GetInput gi = new GetInput("Please enter owner name for the tracklog waypoints", frm, 15, "Set owner");
            px.owner = gi.getResponse();
        }
        px.description = GPSDownLoadDesc+(new Date());

        px.fileName = GPSTrackLogFN;
        return px;
    }

    //***************************************************************
    /** Uploads Waypoints to GPS.
    * <P> Uses GarminDataParser
    */
    public void upLoadWpts(Frame f, Positions posx)
            throws SerialCommException, TransferAbortedException {
        Cursor[] preCursor = setWaitCursor(f);
        // The parser is given the full set before any record is built.
        gdp.setPositions(posx);   // necessary for WPs

        flushBuffers();

        // get records
        byte[] rec = buildPacket(PidRecords, storIntLSB(new byte[2], 0, posx.size()));
        rec = genCheckSum(rec);
        try {
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
            // The reply is read so each packet waits for the device's answer, but its content is
            // not inspected here or in the loop.
            if (rec[0] == PidAckByte) { // check
                // wait for rec to get proper answer
            }
            for (int i=0; i < posx.size(); i++) {
                if (abortXfer) {
                    abortXfer = false;
                    throw new TransferAbortedException("Writing waypoints aborted after "+i);
                }
                rec = buildPacket(PidWptData, gdp.buildWptRecord(posx.get(i)));
                rec = genCheckSum(rec);
                connection.writeBytes(rec);
                // get responce
                rec = getNextRecord();
            }
            // The completion packet carries the command code of the transfer being closed.
            rec = buildPacket(PidXferCmplt, storIntLSB(new byte[2], 0, CmndTransferWpt));
            rec = genCheckSum(rec);
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
        } catch (Exception ex) {
            System.err.println("upLoadWpts() exception "+ex);
            resetCursor(f, preCursor);
            throw new SerialCommException("upLoadWpts had ex "+ex.getMessage());
        }
        resetCursor(f, preCursor);
    }

    //***************************************************************
    /** Uploads Waypoints to GPS track log.
    * <P> Uses GarminDataParser
    */
    public void writeTrackLog(Frame f, Positions posx)
            throws SerialCommException, TransferAbortedException {
        Cursor[] preCursor = setWaitCursor(f);
        gdp.setPositions(posx);   // necessary for WPs
        flushBuffers();
        // get records
        byte[] rec = buildPacket(PidRecords, storIntLSB(new byte[2], 0, posx.size()));
        rec = genCheckSum(rec);
        try {
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
            if (rec[0] == PidAckByte) { // check
                // wait for rec to get proper answer
            }
            for (int i=0; i < posx.size(); i++) {
                if (abortXfer) {
                    abortXfer = false;
                    throw new TransferAbortedException("Writing tracklog points aborted after "+i);
                }
                // Track points use PidTrkData, and the completion below carries CmndTransferTrk.
                rec = buildPacket(PidTrkData, gdp.buildTrackLogRec(posx.get(i)));
                rec = genCheckSum(rec);
                connection.writeBytes(rec);
                // get responce
                rec = getNextRecord();
            }
            rec = buildPacket(PidXferCmplt, storIntLSB(new byte[2], 0, CmndTransferTrk));
            rec = genCheckSum(rec);
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
        } catch (Exception ex) {
            System.err.println("writeTrackLog() exception "+ex);
            resetCursor(f, preCursor);
            throw new SerialCommException("writeTrackLog had ex "+ex.getMessage());
        }
        resetCursor(f, preCursor);
    }

    //***************************************************************
    /** Uploads Route to GPS.
    * <P> Uses GarminDataParser
    */
    public void upLoadRte(Frame f, Positions posx, String rtNm)
            throws SerialCommException, TransferAbortedException {
        Cursor[] preCursor = setWaitCursor(f);
        // assume extra 'route' wpt for rte
        gdp.setPositions(posx);   // necessary for WPs
        flushBuffers();
        // get records
        byte[] rec = buildPacket(PidRecords, storIntLSB(new byte[2], 0, posx.size()+1));
        // The count is posx.size()+1 because the route header packet is counted as one of the
        // records.
        rec = genCheckSum(rec);
        try {
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
            if (rec[0] == PidAckByte) { // check
                // wait for rec to get proper answer
            }

            // send route header
            rec = buildPacket(PidRteHdr, gdp.buildRteHdr(rtNm));
            // The header must precede the route's waypoints.
            rec = genCheckSum(rec);
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
            for (int i=0; i < posx.size(); i++) {
                if (abortXfer) {
                    abortXfer = false;
                    throw new TransferAbortedException("Writing routes aborted after "+i);
                }
                rec = buildPacket(PidRteWptData, gdp.buildWptRecord(posx.get(i)));
                rec = genCheckSum(rec);
                connection.writeBytes(rec);
                // get responce
                rec = getNextRecord();
            }
            rec = buildPacket(PidXferCmplt, storIntLSB(new byte[2], 0, CmndTransferRte));
            rec = genCheckSum(rec);
            connection.writeBytes(rec);
            // get responce
            rec = getNextRecord();
        } catch (Exception ex) {
            System.err.println("upLoadRte() exception "+ex);
            resetCursor(f, preCursor);
            throw new SerialCommException("upLoadRte had ex "+ex.getMessage());
        }
        resetCursor(f, preCursor);
    }

    /**
    * Checks for duplicate names in the WP file and then checks for duplicate names between the file
    * and the gps.  Also checks for a waypoint in the file that has the same name as one on the gps.
    * <P> Updates log with error/warning messages
    */
    public boolean checkWpts(Positions ptc, Frame f) throws InvalidDataException {
        // Both the name table and the waypoint set come from downLoadWpts, so that must have run
        // first.
        if (usedNames == null || wpPos == null)
            throw new InvalidDataException("Must read GPS waypoints (to allow checks) before writing.");

        appendLogNL("Starting check of waypoints in "+ptc.description);
        checkPositions(wpPos, ptc);  // give main update program to double check
        // check names
        boolean results = true;
        boolean errorFnd = false;
        boolean matchedName = false;
        Hashtable ht = new Hashtable(ptc.size());
        for (int i=0; i < ptc.size(); i++) {
            Position pos = ptc.get(i);
            String gpsName = pos.getGPSName();

            // A name must be 1 to IdentLength characters and pass ckValidName. Each failure is
            // logged, and the whole check fails after the loop.
            if (gpsName.length() < 1 || gpsName.length() > IdentLength
                    || ! ckValidName(gpsName)   ) {
                appendLogNL(" >>>Invalid length GPS name: >"+gpsName
                        +"< maximum length is "+IdentLength+".");
                errorFnd = true;
            }
            // ht maps each name to its first index. Line numbers in the log are index+1.
            if (ht.containsKey(gpsName)) {
                appendLogNL(">>> You have a duplicate name: "+gpsName
                        +" at "+(i+1)+". Matches line "+(((Integer)ht.get(gpsName)).intValue()+1));
                errorFnd = true;
            } else {
                ht.put(gpsName, new Integer(i));
            }

            // update log with info
            if (usedNames.containsKey(gpsName)) {
                // A name already on the GPS is only a warning, logged with whether the positions
                // match. The user decides after the loop.
                matchedName = true;
                appendLogNL(" >>>GPS has waypoint: "+gpsName+" at line "+(i+1)+". Their positions are "
                        +(pos.samePosition((Position)usedNames.get(gpsName)) ? "the same." : "different.") );
            } else if (pos.isEndOfLeg()) {
                // An end-of-leg record is fatal only when its name does not match one on the GPS.
                appendLogNL(" >>>'End of Leg' record found at: "+(i+1));
                errorFnd = true;
            }
        }
        // All problems are logged before this throws, so one pass reports every bad line.
        if (errorFnd) throw new InvalidDataException("Fatal Errors found in waypoints. See log>>>");

        if (matchedName) {
            ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo(f, "Waypoints with same name(s) found on GPS. See log >>>"
                    +"\n Do you want to Write these "+ptc.size()+" waypoints?");
            if (!cyn.isYes()) {
                throw new InvalidDataException("User cancelled write of waypoints.");
            }
        }
        return results;
    }  // end checkWpts

    /**
    * Checks whether the route number is in use and whether waypoints of the route
    * have the same names as ones on the gps.
    * <P> Updates log with error/warning messages
    */
    public boolean checkRoute(String rtNm, Positions ptc, Frame f) throws InvalidDataException {
        if (usedNames == null)
            throw new InvalidDataException("Must read GPS waypoints (to allow checks) before writing.");

         // else could be none
        boolean results = true;

        // rtNm must parse as an integer within 0..MAXNbrRoutes. rtNbrs is null when routes were
        // never read, and then this test is skipped.
        if (rtNbrs != null && rtNbrs[Integer.parseInt(rtNm)]) {
            appendLogNL(">>> Route "+rtNm+" is currently used.");
            // A route number in use only makes the result false. It does not throw.
            results = false;
        }
        boolean matchedName = false;
        for (int i=0; i < ptc.size(); i++) {
            // update log with info
            if (usedNames.containsKey(ptc.get(i).getGPSName())) {
                matchedName = true;
                appendLogNL(" >>>GPS has waypoint: "+ptc.get(i).getGPSName()+".  "
                        +" Their positions are "
                        +(ptc.get(i).samePosition((Position)usedNames.get(ptc.get(i).getGPSName()))
                        ? "the same." : "different.") );
            }
        }
        if (matchedName) {
            ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo(f, "Waypoints in this route are currently in the GPS. See log >>>."
                    +"\nDo you want to write this route?");
            if (!cyn.isYes()) {
                throw new InvalidDataException("User cancelled write of route "+rtNm+".");
            }
        }
        return results;
    }

    //*********************************************************************
    private void flushBuffers() {
        // Loops while a complete-sized packet may be buffered. Each one is ACKed, protocol arrays
        // are kept, and anything else is logged and discarded. Bytes that make no record end the
        // loop and are discarded too.
        while (getNbrBytes() >= MIN_PACKET_Len) {
            byte[] rec;
            try {
                rec = getNextRecord();
                connection.writeBytes(buildACK(rec[0]));
                if (rec[0] == PidProtocolArray) {
                    saveProtocols(rec);
                } else {
                    System.out.println("Flushed extra record: "+showBytes(rec));
                }
            } catch (Exception ex) {
                System.err.println("Error flushing ex: "+ex);
                rdPtr = wrtPtr = 0;
                break;
            }
        }
    }
    private void saveProtocols(byte[] rec) {
        // Each entry is 3 bytes: a one-character tag and a 2-byte number. For example, tag byte
        // 'A' followed by 0A 00 appends "A10 ".
        for (int i=1; i < rec.length; i+=3) {  // have 1 byte PID tage & 2 bytes data
            // The tag byte is decoded with the platform default charset.
            String tag = new String(rec, i, 1);
            int data = loadIntLSB(rec, i+1);
            protocolArray += tag+data+" ";
        }
    }
    public String getProtocols() {return protocolArray;}
    //*********************************************************************
    /** Prompts user for a route number from '0' to one less than the parser's maximum.
    *  Returns the routeid as a string of the form "01" or "22" or "" if user cancels.
    */
    public String getARouteNm(Frame f) {
        String rtNm = "";
        int rv=0;
        GetInput gi;
        while (true) {
            String prompt = "Enter route number to use:";
            gi = new GetInput(prompt, f, 2, "Write rte");
            rtNm = gi.getResponse();
            // try to convert rtNm to a number
            if (rtNm.equals("")) {  // then user cancelled
                break;
            }

            try {
                rv = new Integer(rtNm).intValue();
                // The accepted range comes from the parser, not from MAXNbrRoutes.
                if (rv >= 0 && rv < gdp.getMaxRoutes()) {
                    // A single digit is padded, so "5" becomes "05", while "05" and "12" are
                    // returned unchanged.
                    return (rv < 10 && rtNm.length() == 1 ? "0" : "")+rtNm;
                }

            } catch (NumberFormatException nfe) {}
            new ErrDialog(f, "Invalid route id: "+rtNm+". Must be numeric and from 0 to "+(gdp.getMaxRoutes()-1));
        }
        return rtNm;   // "" when cancelled
    }
    //*********************************************************************

    //*********************************************************************
    /** Builds a packet with leading DLE, pid, size, data and trailer
    *        @param pid value to include in packet
    *        @param data bytes to put in record for packet
    *        @return byte[] with data bytes in right format for packet
    *<P>   Does not include cksum, only a placeholder.  cksum is added in genCheckSum
    */
    public static byte[] buildPacket(byte pid, byte[] data) {
        // all records have a pid and a size and data
        byte[] retPckt = new byte[MIN_PACKET_Len+(data == null ? 0 : data.length)];
        // The layout is DLE, pid, size, data, placeholder checksum, DLE, ETX. Worked size: 2 data
        // bytes give MIN_PACKET_Len 6 + 2 = 8 bytes.
        retPckt[PR_DLE] = DLEChar;
        retPckt[PR_Pid] = pid;
        // The size is stored in one byte, so data longer than 255 bytes would wrap here.
        retPckt[PR_Size] = (byte)(data == null ? 0 : data.length);
        int i=PR_Data;
        if (data != null)  {for (int j=0; j<data.length; j++,i++) retPckt[i] = data[j];}
        // This is only a placeholder. The packet must pass through genCheckSum before it is
        // written, which also doubles any DLE in it.
        retPckt[i++] = PR_CheckSumHere;
        retPckt[i++] = DLEChar;
        retPckt[i] = ETX;
        return retPckt;
    }

    /** This routine builds a G1xx style command byte[] (incl size)
    *        @param cmnd 1 byte value for record
    *        @return byte[] with data bytes in right format for transmitting a command to Garmin over a stream
    */
    public static byte[] buildCmnd(byte cmnd) {
        // The command code goes into a 2-byte data field, giving 10 0A 02 cmd 00 cs 10 03 after
        // genCheckSum.
        byte[] retPckt = buildPacket(PidCommandData, storIntLSB(new byte[2], 0, cmnd));
        return genCheckSum(retPckt);
    }

    /** This routine builds ACK style to G1xx (incl size)
    *        @param pid 1 byte value for record
    *        @return byte[] with data bytes in right format for transmitting a acknowledge pid to Garmin over a stream
    */
    public static byte[] buildACK(byte pid) {
        // A one-byte ACK that echoes the pid being acknowledged. If that pid is 0x10, genCheckSum
        // doubles it.
        byte[] retPckt = {DLEChar, PidAckByte, 0x01, pid, PR_CheckSumHere, DLEChar, ETX};
        return genCheckSum(retPckt);
    }
     /*
    *   checksum is 2's complemented sum that results in lower byte of 256 when added to sum of ALL bytes in the packet
    *    except the DLE's, the checksum, and ETX, or ...  xxxx xxxx xxxx xxxx ... 0000 0000.  Hense 0x100 as constant
    */
    /** Add checksum and DLE's
    */
    public static byte[] genCheckSum(byte[] packet) {
        // byte count them
        int dleCnt = 0;
        // account for leading DLE on multibyte; skip leading and trailing DLE-ETX
        for (int i=PR_StartCS; i<packet.length-PR_LenTrlr; i++) {
            // Counts DLEs from the pid through the last data byte, the span stuffed in the loop
            // below. Each one needs one extra byte in the output; a DLE checksum adds one later.
            if (packet[i] == DLEChar) dleCnt += 1;
        }

        // build return array
        byte[] retPckt = new byte[packet.length+dleCnt];

        // now can compute checksum while building array
        long chkSum = 0;
        // i walks the unstuffed input and j walks the output, which runs ahead by one for every
        // DLE doubled so far.
        int i=PR_StartCS, j=PR_StartCS;   // i -> packet; j -> byte[] to return

        // The leading DLE is copied as-is. It is never doubled and never counted in the checksum.
        retPckt[0] = packet[PR_DLE];   // copy leading data to return

        for (; i<packet.length-PR_LenTrlr; i++, j++) {  // -3 for checksum, DLE & ETX
            // Bytes are signed, but masking the sum to its low byte afterwards gives the same
            // result as an unsigned sum. The size byte is included.
            chkSum += packet[i];
            retPckt[j] = packet[i];   // a byte
            if (packet[i] == DLEChar) {
                retPckt[++j] = DLEChar;
            }
        }
        chkSum &= 0xff;  // clear all but the lower byte
        // Worked example for the command 7 packet 10 0A 02 07 00 cc 10 03: the sum is
        // 0x0A+0x02+0x07 = 19, and 256-19 = 237 = 0xED. When the low byte is 0, the result 256
        // casts to a checksum byte of 0.
        chkSum = PR_CheckSumConstant - chkSum;   // final constant manipulation

        // The checksum byte replaces the PR_CheckSumHere placeholder. Like a data byte, a checksum
        // equal to DLE is sent doubled, which takes one more byte.
        retPckt[j++] = (byte)chkSum;
        if ((byte)chkSum == DLEChar) {
            retPckt = Arrays.copyOf(retPckt, retPckt.length+1);
            retPckt[j++] = DLEChar;
        }
        retPckt[j++] = DLEChar;
        retPckt[j] = ETX;
        return retPckt;
    }  // end genCheckSum
    //*******************************************************************************************
/** Checksum input packet checking and
*   remove duplicate DLEs
*/
    public static byte[] ckInputPacket(byte[] packet) throws BadCheckSumException {
        // Reverses genCheckSum on a raw frame: it halves stuffed DLE pairs and verifies the
        // checksum. A stuffed pair counts as two DLEs, so dleCnt/2 bytes are dropped from the
        // length.
        int dleCnt = 0;
        // A checksum equal to DLE comes doubled, so it starts one byte before the usual place.
        int csAt = packet.length-PR_LenTrlr-(packet[packet.length-PR_LenTrlr] == DLEChar ? 1 : 0);

        // byte count them, from the pid through the checksum
        for (int i=PR_StartCS; i<packet.length-PR_LenTrlr+1; i++) {
            if (packet[i] == DLEChar) dleCnt += 1;
        }

        // build return array
        byte[] retPckt = new byte[packet.length-dleCnt/2];

        retPckt[0] = packet[PR_DLE];

        // now can compute checksum while copying
        int j=PR_StartCS;
        long chkSum = 0;
        int i = 0;
        // The loop bound csAt is measured on the stuffed input, while i skips the second DLE of
        // each pair.
        for (i=PR_StartCS; i<csAt; i++, j++) {  // up to the checksum
            retPckt[j] = packet[i];   // a byte;
            chkSum += packet[i];
            // Only the first DLE of a pair is summed and copied, matching the unstuffed bytes the
            // sender summed.
            if (packet[i] == DLEChar && packet[i+1] == DLEChar) i += 1;
        }
        // When the loop ends, packet[i] is the received checksum byte. It is copied before being
        // compared.
        retPckt[j++] = packet[i];
        chkSum &= 0xff;
        chkSum = (PR_CheckSumConstant - chkSum) & 0xff;   // a low byte of 0 gives checksum 0, not 256

        // check
        if (chkSum != (packet[i]&0xff)) {
            // A mismatch is logged with the raw bytes and raised as BadCheckSumException, and no
            // packet is returned.
            System.err.println("Bad checksum: "+(packet[i]&0xff)+" computed: "+chkSum+" "+i
                    +"\n Bytes: "+showBytes(packet));
            throw new BadCheckSumException("Computed: "+chkSum+" vs "+packet[i]);
        }

        retPckt[j++] = DLEChar;
        retPckt[j] = ETX;

        return retPckt;
    }

//*******************************************************************************************
    /** This routine takes the string name and returns a proper Garmin type name (6 char) in upper case.
    *<P> keeps only alpha-numeric,and '-'; etc.
    */
    public String buildGPSName(String nm) {
        char[] retC = new char[IdentLength];
        char[] charS = nm.toCharArray();
        // keep the first 6 alpha-numeric or '-' characters, dropping all others
        int j=0;
        // Keeps only letters, digits and '-', in upper case, stopping at IdentLength. For example,
        // "ab c-d!e9" gives "ABC-DE".
        for (int i=0; i < charS.length; i++) {
            if (Character.isLetterOrDigit(charS[i]) || charS[i] == '-') {
                retC[j++] = Character.toUpperCase(charS[i]);
            }
            if (j >= IdentLength) break;
        }
        for (; j < IdentLength; j++) {   // fill rest with blanks
            retC[j] = ' ';
        }
        // The blank padding is trimmed off again, so a name with no valid characters becomes "".
        return (new String(retC)).trim();
    }
} // GarminGPSInterface
