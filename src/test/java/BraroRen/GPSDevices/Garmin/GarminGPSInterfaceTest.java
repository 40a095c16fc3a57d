/*
 * Tests GarminGPSInterface on its own, without the program's windows, against a simulated Garmin
 * unit reached through a socat pty pair from StandInPort. Most tests serve sample.wps, open COM1,
 * and compare what the interface reads or writes with that file or with the unit's own state.
 * Others use a port with no device and feed it bytes by hand through the device end of the pair,
 * to check timeouts, stray bytes and packets split across reads. The frame f is passed as owner on
 * every call, and tearDown closes the interface whether or not the open succeeded.
 */
package BraroRen.GPSDevices.Garmin;

import static org.junit.Assert.*;

import BraroRen.GPSDevices.SerialCommException;
import BraroRen.GPSDevices.StandInPort;
import BraroRen.GUITestUtil;
import BraroRen.Position;
import BraroRen.Positions;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Test;

/** GarminGPSInterface against the garmin stand-in of stubs/GPSStandIn over a socat pty pair. */
public class GarminGPSInterfaceTest {
  static final String WPS = "src/test/resources/sample.wps";
  StandInPort port;
  /**
   * One interface and one owner frame per test, since JUnit makes a new instance for each test
   * method.
   */
  GarminGPSInterface gi = new GarminGPSInterface();
  Frame f = new Frame();

  /**
   * The unit must be running first, because StandInPort.start maps COM1 to the pty that openGPS
   * then opens.
   */
  void open(String mode) throws Exception {
    port = StandInPort.start(mode, WPS);
    gi.setOwner("Tester");    // no owner prompt
    gi.openGPS(f, "COM1", "9600");
  }

  @After
  public void tearDown() throws Exception {
    // Runs even when open failed or never ran.
    gi.closeGPS();
    if (port != null) port.stop();
    GUITestUtil.closeAll();
  }

  /** The five waypoints of sample.wps, as the device holds them */
  Positions fileWpts() throws Exception {
    return GPSStandIn.GarminDevice.readWpsFile(WPS);
  }

  @Test(timeout = 20000)
  public void openReadsProductData() throws Exception {
    open("garmin");
    // The product text doubles as the failure message; the simulated unit reports id 73 and
    // version 100, and ends its description with the file it serves.
    assertTrue(gi.getProductData(), gi.getProductData().startsWith("Product id: 73 Software version: 100"));
    assertTrue(gi.getProductData(), gi.getProductData().endsWith("data from " + WPS));
  }

  @Test(timeout = 20000)
  public void readsWaypoints() throws Exception {
    open("garmin");
    Positions px = gi.downLoadWpts(f);
    Positions file = fileWpts();
    assertEquals(5, px.size());
    // Names and positions must match the file one for one and in order; route names come back
    // upper-cased.
    for (int i = 0; i < 5; i++) {
      assertEquals(file.get(i).getGPSName(), px.get(i).getGPSName());
      assertTrue(px.get(i).toString(), file.get(i).samePosition(px.get(i)));
      assertEquals(file.get(i).getRoute().toUpperCase(), px.get(i).getRoute());
    }
    // owner is the name given to setOwner, and usedNames records the names read, ANCHOR among
    // them.
    assertEquals("Tester", px.owner);
    assertTrue(gi.usedNames.containsKey("ANCHOR"));
  }

  @Test(timeout = 20000)
  public void readsRoutes() throws Exception {
    open("garmin");
    Hashtable rtes = gi.downLoadRtes(f);
    assertEquals(2, rtes.size());
    // Routes are keyed by the two-digit number, " - " and the name padded with trailing spaces.
    Positions harbor = (Positions) rtes.get("01 - HARBOR              ");
    Positions island = (Positions) rtes.get("02 - ISLAND              ");
    assertEquals(3, harbor.size());
    assertEquals("PTLITE", harbor.get(2).getGPSName());
    assertEquals(2, island.size());
    assertEquals("NCOVE", island.get(0).getGPSName());
    // rtNbrs flags the route numbers in use: 1 and 2 are taken, 3 is free.
    assertTrue(gi.rtNbrs[1] && gi.rtNbrs[2] && !gi.rtNbrs[3]);
  }

  @Test(timeout = 20000)
  public void readsTrackLogInFileOrder() throws Exception {
    open("garmin");
    Positions px = gi.readTrackLog(f);
    Positions file = fileWpts();
    assertEquals(5, px.size());
    for (int i = 0; i < 5; i++)
      assertTrue(px.get(i).toString(), file.get(i).samePosition(px.get(i)));
    // Track points come back in the file's order, under the route name "GPS Track log".
    assertEquals("GPS Track log", px.get(0).getRoute());
    // the stand-in's points have time 0, the Garmin epoch
    assertEquals(Date.from(Instant.parse("1989-12-31T00:00:00Z")) + "&NTRK=0", px.get(0).getName());
  }

  @Test(timeout = 20000)
  public void writtenWaypointsAreReadBack() throws Exception {
    open("garmin");
    Positions up = new Positions(2);
    // The position text gives the route, the comment with &GPS= and the unit name, then degrees
    // and minutes of latitude and longitude, each with its hemisphere.
    up.add(new Position("Dock;Fuel Dock&GPS=FUEL;47;40.5;N;122;25.25;W"));
    up.add(new Position("Harbor;Moved Buoy&GPS=GRNBY;47;39;N;122;24;W"));
    gi.upLoadWpts(f, up);
    Positions px = gi.downLoadWpts(f);
    // GRNBY is already on the unit, so it is replaced in place at index 1 while FUEL is appended
    // as the sixth, giving six waypoints, not seven.
    assertEquals(6, px.size());
    assertEquals("GRNBY", px.get(1).getGPSName());
    assertTrue(up.get(1).samePosition(px.get(1)));
    assertEquals("FUEL", px.get(5).getGPSName());
    assertEquals("DOCK", px.get(5).getRoute());
    assertTrue(up.get(0).samePosition(px.get(5)));
  }

  @Test(timeout = 20000)
  public void timesOutWhenNothingAnswers() throws Exception {
    // The 300 ms timeout is set before opening so that the failed open returns well within five
    // seconds.
    gi.setTimeOut(300);
    long t0 = System.currentTimeMillis();
    try {
      open("none");     // a pty pair with no device
      fail("opened with no device");
    } catch (SerialCommException ex) {
      // With nothing answering, no record arrives, and the message says so.
      assertTrue(ex.getMessage(), ex.getMessage().contains("null record"));
    }
    assertTrue(System.currentTimeMillis() - t0 < 5000);
  }

  @Test(timeout = 20000)
  public void openFailsWithoutThePort() throws Exception {
    try {
      // Only COM1 is mapped through StandInPort, and no port is started here, so COM8 cannot be
      // opened.
      gi.openGPS(f, "COM8", "9600");
      fail("opened COM8");
    } catch (SerialCommException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("open port error"));
    }
  }

  @Test(timeout = 20000)
  public void readsNoRoutesFromAGPSWithoutRoutes() throws Exception {
    open("garmin");
    ((GPSStandIn.GarminDevice) port.device).rtes.clear();
    assertEquals(0, gi.downLoadRtes(f).size());
  }

  /** Writes bytes to the device end of the pty pair, as a GPS sends them to COM1. */
  void fromDevice(byte[] bytes) throws Exception {
    // Opens and closes the device end of the pair for each write.
    try (FileOutputStream dev = new FileOutputStream(new File(port.dir, "device"))) {
      dev.write(bytes);
    }
  }

  @Test(timeout = 20000)
  public void flushesBytesThatMakeNoPacket() throws Exception {
    open("garmin");
    fromDevice(new byte[] {0x10, 0x23, 0x3C, 1, 2, 3, 4});    // a waypoint packet cut short
    while (gi.getNbrBytes() < 7) Thread.sleep(20);
    assertEquals(5, gi.downLoadWpts(f).size());
  }

  @Test(timeout = 20000)
  public void writesAndReadsPacketsWithDLEBytes() throws Exception {
    open("garmin");
    Positions up = new Positions(2);
    up.add(new Position("Dock;Fuel Dock&GPS=FUELAB;47;40.5;N;122;25.25;W"));   // its packet's checksum is DLE
    up.add(new Position("Dock;Reef&GPS=REEF;47;49.76;N;122;25.25;W"));   // its latitude has DLE then 3
    gi.upLoadWpts(f, up);
    Positions px = gi.downLoadWpts(f);
    // Five waypoints from the file plus the two written; each written one must come back at index
    // 5 or 6 with its name and position intact.
    assertEquals(7, px.size());
    for (int i = 0; i < 2; i++) {
      assertEquals(up.get(i).getGPSName(), px.get(5 + i).getGPSName());
      assertTrue(px.get(5 + i).toString(), up.get(i).samePosition(px.get(5 + i)));
    }
  }

  /** Opens COM1 of a pair with no device while the test sends the answer in parts 300 ms apart. */
  void openAnsweredBy(final byte[]... parts) throws Exception {
    // No unit answers, so the bytes in parts are all that the device end sends.
    port = StandInPort.start("none", WPS);
    // Each part is sent 300 ms after the one before, while openGPS waits on this thread, so the
    // answer arrives in separate reads.
    Thread t = new Thread(() -> {
      try {
        for (byte[] b : parts) {
          Thread.sleep(300);
          fromDevice(b);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    t.setDaemon(true);
    t.start();
    gi.openGPS(f, "COM1", "9600");
  }

  @Test(timeout = 20000)
  public void openReadsProductDataThatComesInTwoReads() throws Exception {
    // The answer to the product request: an ACK, then a product-data packet whose payload gives id
    // 73, version 100 and the description "GPS".
    byte[] ack = GarminGPSInterface.buildACK(GarminGPSInterface.PidProductRqst);
    byte[] pd = GarminGPSInterface.genCheckSum(GarminGPSInterface.buildPacket(GarminGPSInterface.PidProductData,
        new byte[] {73, 0, 100, 0, 'G', 'P', 'S', 0}));
    // The first part is the ACK plus the first five bytes of the product packet; the rest follows
    // 300 ms later.
    byte[] first = Arrays.copyOf(ack, ack.length + 5);
    System.arraycopy(pd, 0, first, ack.length, 5);
    openAnsweredBy(first, Arrays.copyOfRange(pd, 5, pd.length));
    assertTrue(gi.getProductData(), gi.getProductData().startsWith("Product id: 73 Software version: 100 Product description: GPS"));
  }

  @Test(timeout = 20000)
  public void openFailsWhenNoProductDataFollowsTheAck() throws Exception {
    try {
      // Only the ACK arrives, so the product-data read finds no record.
      openAnsweredBy(GarminGPSInterface.buildACK(GarminGPSInterface.PidProductRqst));
      fail("opened without product data");
    } catch (SerialCommException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("null record"));
    }
  }
}
