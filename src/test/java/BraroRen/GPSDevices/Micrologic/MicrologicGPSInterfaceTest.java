/*
 * Tests MicrologicGPSInterface against a simulated NMEA unit over a socat pty pair, with a 500 ms
 * timeout. The round-trip tests read sample.wps's waypoints, routes and track log from the unit,
 * write new ones and read them back, checking order, index numbers and positions. The others use a
 * port with no device, either silent or only sending position reports, to check the failed open
 * and the read timeout; one checks an abort.
 */
package BraroRen.GPSDevices.Micrologic;

import static org.junit.Assert.*;

import BraroRen.GUITestUtil;
import BraroRen.GPSDevices.SerialCommException;
import BraroRen.GPSDevices.StandInPort;
import BraroRen.GPSDevices.TransferAbortedException;
import BraroRen.Position;
import BraroRen.Positions;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Test;

/** MicrologicGPSInterface against the GPS stand-in in nmea mode, with src/test/resources/sample.wps */
public class MicrologicGPSInterfaceTest {
  /**
   * Timeout in ms given to the interface, and also the shortest time the no-answer read may take.
   */
  static final int TimeOut = 500;
  StandInPort port;
  MicrologicGPSInterface gps = new MicrologicGPSInterface();
  Frame f = new Frame();

  /**
   * The port is started before openGPS so that COM1 is mapped; downloads report the owner set
   * here.
   */
  void open(String mode) throws Exception {
    port = StandInPort.start(mode, "src/test/resources/sample.wps");
    gps.setOwner("Tester");
    gps.setTimeOut(TimeOut);
    gps.openGPS(f, "COM1", "4800");
  }

  @After
  public void tearDown() throws Exception {
    gps.closeGPS();
    if (port != null) port.stop();
    GUITestUtil.closeAll();
  }

  /**
   * Builds a test position from degrees and decimal minutes, north and west, on route Test; an
   * empty name is used where only the position is compared.
   */
  static Position pos(String name, int degLat, double minLat, int degLong, double minLong) throws Exception {
    Position p = new Position(degLat, minLat, "N", degLong, minLong, "W");
    p.setName(name);
    p.setRoute("Test");
    return p;
  }

  @Test(timeout = 30000)
  public void readsAndWritesWaypoints() throws Exception {
    open("nmea");
    Positions px = gps.downLoadWpts(f);
    assertEquals(5, px.size());
    assertEquals("HBRENT", px.get(0).getGPSName());
    // Index numbers start at 1 for the first waypoint.
    assertEquals(1, px.get(0).getIdxNbr());
    assertTrue(px.get(0).samePosition(pos("", 47, 36.5, 122, 20.1)));
    assertEquals("Tester", px.owner);

    Positions up = new Positions(2);
    up.add(pos("NEWWP", 47, 45.0, 122, 30.25));
    up.add(pos("GRNBY", 47, 39.0, 122, 24.75));   // moves the unit's GRNBY
    gps.upLoadWpts(f, up);
    px = gps.downLoadWpts(f);
    // GRNBY keeps its place as the second waypoint with the new position, and NEWWP is appended
    // sixth with index 6, so the unit holds six.
    assertEquals(6, px.size());
    assertEquals("GRNBY", px.get(1).getName());
    assertTrue(px.get(1).samePosition(up.get(1)));
    assertEquals("NEWWP", px.get(5).getName());
    assertTrue(px.get(5).samePosition(up.get(0)));
    assertEquals(6, px.get(5).getIdxNbr());
  }

  @Test(timeout = 30000)
  public void readsAndWritesARoute() throws Exception {
    open("nmea");
    Hashtable rtes = gps.downLoadRtes(f);
    assertEquals(2, rtes.size());
    // Routes are keyed by their name as the unit holds it.
    Positions harbor = (Positions)rtes.get("Harbor");
    assertEquals(3, harbor.size());
    assertEquals("PTLITE", harbor.get(2).getName());
    assertTrue(harbor.get(2).samePosition(pos("", 47, 41.125, 122, 26.5)));

    // the name comes from the user; 12 waypoints need two $GPRTE sentences
    new Thread() { public void run() {
      // Waits up to ten seconds for the name dialog that getARouteNm opens, types NEWRT and
      // presses Write rte.
      Window w = GUITestUtil.waitForWindow("Enter route name", 10000);
      GUITestUtil.setText(w, 0, "NEWRT");
      GUITestUtil.press(w, "Write rte");
    }}.start();
    String rtNm = gps.getARouteNm(f);
    assertEquals("NEWRT", rtNm);
    Positions rte = new Positions(12);
    // Waypoint i lies at 47 degrees i minutes north and 122 degrees 2i minutes west, named WAYPT10
    // to WAYPT21.
    for (int i = 0; i < 12; i++) rte.add(pos("WAYPT" + (10 + i), 47, i, 122, 2 * i));
    gps.upLoadRte(f, rte, rtNm);
    rtes = gps.downLoadRtes(f);
    assertEquals(3, rtes.size());
    Positions got = (Positions)rtes.get("NEWRT");
    assertEquals(12, got.size());
    // All twelve must come back in order with their names and positions, which checks that the two
    // sentences are joined correctly.
    for (int i = 0; i < 12; i++) {
      assertEquals("WAYPT" + (10 + i), got.get(i).getName());
      assertTrue(got.get(i).samePosition(rte.get(i)));
    }
  }

  @Test(timeout = 30000)
  public void writesAndReadsTheTrackLog() throws Exception {
    open("nmea");
    Positions trk = new Positions(2);
    trk.add(pos("a", 48, 10.5, 123, 1.0));
    trk.add(pos("b", 48, 11.0, 123, 2.5));
    gps.writeTrackLog(f, trk);
    Positions px = gps.readTrackLog(f);
    assertEquals(7, px.size());   // the file's 5 waypoints, then the 2 written
    assertTrue(px.get(0).samePosition(pos("", 47, 36.5, 122, 20.1)));
    assertEquals("GPS Track log", px.get(0).getRoute());
    assertTrue(px.get(0).getName().matches("\\d{6}"));   // the time of the point
    // The written points follow the file's points at indexes 5 and 6.
    assertTrue(px.get(5).samePosition(trk.get(0)));
    assertTrue(px.get(6).samePosition(trk.get(1)));
  }

  /** A unit that only reports its position: the read passes the reports over and ends at the timeout */
  @Test(timeout = 30000)
  public void readWithNoAnswerEndsAtTheTimeout() throws Exception {
    // With no device, the test plays the unit itself, writing a $GPGLL position report to the
    // device end every 100 ms.
    port = StandInPort.start("none", null);
    final FileOutputStream unit = new FileOutputStream(new File(port.dir, "device"));
    Thread reports = new Thread() { public void run() {
      try {
        // The loop ends when it is interrupted in its sleep or when a write fails after the stream
        // is closed.
        while (true) {
          unit.write("$GPGLL,4736.500,N,12220.100,W,120000,A*00\r\n".getBytes());
          Thread.sleep(100);
        }
      } catch (Exception ex) {}
    }};
    reports.start();
    try {
      gps.setOwner("Tester");
      gps.setTimeOut(TimeOut);
      // The open succeeds because sentences are arriving, unlike in openFailsWhenNothingIsSent.
      gps.openGPS(f, "COM1", "4800");
      long t0 = System.currentTimeMillis();
      Positions px = gps.downLoadWpts(f);
      long took = System.currentTimeMillis() - t0;
      assertEquals(0, px.size());
      // The read passes over the reports, finds no waypoints, and returns an empty list no sooner
      // than the timeout and less than two seconds after it.
      assertTrue("took " + took, took >= TimeOut && took < TimeOut + 2000);
    } finally {
      // Interrupting and closing stops the reporter so it cannot write into the next test's pair.
      reports.interrupt();
      unit.close();
    }
  }

  @Test(timeout = 30000)
  public void openFailsWhenNothingIsSent() throws Exception {
    port = StandInPort.start("none", null);
    try {
      gps.setTimeOut(TimeOut);
      // With a silent line, the open must throw SerialCommException.
      gps.openGPS(f, "COM1", "4800");
      fail("opened without a sentence from the unit");
    } catch (SerialCommException ex) {}
  }

  @Test(timeout = 30000, expected = TransferAbortedException.class)
  public void abortStopsARead() throws Exception {
    open("nmea");
    // An abort requested before the read starts makes the read throw TransferAbortedException.
    gps.abortTransfer();
    gps.readTrackLog(f);
  }
}
