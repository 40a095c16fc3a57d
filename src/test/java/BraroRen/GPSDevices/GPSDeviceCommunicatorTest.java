/*
 * Runs the whole program in this JVM through its menus and checks what it loads and does. The
 * first tests start it with a file argument in one of several formats, then check the positions in
 * gdc.filePos, the format menu added to the menu bar and the route a display item shows. The later
 * tests start a simulated Garmin or NMEA unit through StandInPort before the program, so its COM1
 * reaches that unit, and check both the program's state and what the unit kept. Dialogs the
 * program opens are answered by helpers set up before the menu item that raises them is fired, and
 * the enabling of a menu item or a log line is taken as the sign that a job has finished.
 */
package BraroRen.GPSDevices;

import static BraroRen.GPSDevices.CommunicatorDriver.*;
import static org.junit.Assert.*;

import BraroRen.GUITestUtil;
import BraroRen.NavSoftwareInterfaces.MaxSea;
import BraroRen.Position;
import BraroRen.Positions;
import GPSStandIn.GarminDevice;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

/** Drives the program through its menus: opening each file format, and the GPS jobs against the Garmin stand-in. */
public class GPSDeviceCommunicatorTest {
  /**
   * Test data directory, relative to the working directory, so the tests must run from the project
   * root.
   */
  static final String RES = "src/test/resources/";
  /**
   * The program under test, set by start; it stays null if a test fails before start, which
   * tearDown allows for.
   */
  GPSDeviceCommunicator gdc;
  /**
   * Set only by tests that talk to a unit; null otherwise, and tearDown skips it.
   */
  StandInPort port;

  @After public void tearDown() throws Exception {
    // Closes the program's GPS link only when its Close GPS item is enabled, and does so before
    // the simulated unit and socat are stopped.
    if (gdc != null && gdc.closeGPSMI.isEnabled()) gdc.gpsIF.closeGPS();
    if (port != null) port.stop();
    // Disposing every window keeps waitForWindow, which returns the first showing window whose
    // title matches, from finding one left by an earlier test.
    GUITestUtil.closeAll();
  }

  void start(String... args) throws Exception {
    gdc = CommunicatorDriver.start(args);
  }

  void waitLog(String text) throws Exception {
    CommunicatorDriver.waitLog(gdc, text);
  }

  boolean hasMenu(String label) {
    // Exact label match over the menu bar's menus, so a format menu counts only under its full
    // label.
    for (int i = 0; i < gdc.mb.getMenuCount(); i++) if (gdc.mb.getMenu(i).getLabel().equals(label)) return true;
    return false;
  }

  Positions showRoute(MenuItem mi, String choice) throws Exception {
    // The chooser answer is arranged before firing so that it is already waiting when the dialog
    // shows; pass null for items that show their route without asking.
    if (choice != null) chooseLater("Select route to display", choice);
    fire(mi);
    // The shown route is read back from gdc.aRtePos after the item has run.
    return gdc.aRtePos;
  }

  // ---- files named on the command line

  @Test(timeout = 60000) public void opensWpsFile() throws Exception {
    start(RES + "sample.wps");
    // sample.wps gives five waypoints, the fifth on route Island, and its window must be showing
    // within five seconds.
    assertEquals(5, gdc.filePos.size());
    assertEquals("Island", gdc.filePos.get(4).getRoute());
    assertNotNull(GUITestUtil.waitForWindow("Sample waypoints in two routes", 5000));
  }

  @Test(timeout = 60000) public void opensGPSUFileWithRoutes() throws Exception {
    start(RES + "routes.GPSU");
    assertEquals(4, gdc.filePos.size());
    assertEquals("Harbor Entrance", gdc.filePos.get(0).getRoute());
    assertTrue(hasMenu("GPSU"));
    // Choosing "2" picks the second route, two points long, whose window title also names it "To
    // the island".
    Positions rt = showRoute(gdc.displayRte2MI, "2");
    assertEquals(2, rt.size());
    assertEquals(48.04, rt.get(1).decDegLat(), 1e-6);
    assertNotNull(GUITestUtil.waitForWindow("Route 2: To the island", 5000));
  }

  @Test(timeout = 60000) public void opensNMEAFileWithRoutes() throws Exception {
    start("-JVIEW", RES + "routes.NMEA");
    assertEquals(4, gdc.filePos.size());
    assertTrue(hasMenu("NMEA"));
    // In the NMEA file, route "1" has three waypoints; the third is PTLITE at 122.44166 decimal
    // degrees of longitude, checked to 1e-4.
    Positions rt = showRoute(gdc.displayRte2MI, "1");
    assertEquals(3, rt.size());
    assertEquals("PTLITE", rt.get(2).getName());
    assertEquals(122.44166, rt.get(2).decDegLong(), 1e-4);

    // Opens a second file: the filename is typed into the prompt and Read file is pressed, and the
    // "Please reply" question that follows is answered Yes, all arranged before Open fires.
    typeLater("Enter waypoints filename to read", "waypoints.NMEA", "Read file");   // no routes
    GUITestUtil.answerLater("Please reply", "Yes");
    fire(gdc.openMI);
    // Checks for null first, since filePos may be empty while the new file loads; once it is read,
    // a file without routes removes the NMEA menu.
    waitFor("file without routes read", () -> gdc.filePos != null && "waypoints".equals(gdc.filePos.description));
    assertFalse(hasMenu("NMEA"));
  }

  @Test(timeout = 60000) public void opensCMAPFileWithRoutes() throws Exception {
    start(RES + "routes.DAT");
    assertEquals(5, gdc.filePos.size());
    assertTrue(hasMenu("CMAP"));
    // CMAP routes are chosen by name rather than by number.
    Positions rt = showRoute(gdc.displayRte2MI, "To the island");
    assertEquals("NCOVE", rt.get(0).getName());
    assertEquals(48.04, rt.get(0).decDegLat(), 1e-4);
    assertEquals("WP_2_2", rt.get(1).getName());   // a waypoint without name gets one
  }

  @Test(timeout = 60000) public void opensMaxSeaFile() throws Exception {
    // Writes a two-point MaxSea file to a temp file with MaxSea's extension, because the program
    // is given only a path; fileName tells writeFile where to write.
    Positions pos = new Positions(2);
    pos.add(new Position(17.5, "N", 88.25, "W"));
    pos.add(new Position(16.5, "N", 88.0, "W"));
    File f = File.createTempFile("maxsea", MaxSea.MaxSea_Ext);
    f.deleteOnExit();
    pos.fileName = f.getPath();
    MaxSea.writeFile(pos);
    // The prefix prompt must be answered before start, because start opens the file; the points
    // then get names such as WP_2 for the second.
    GUITestUtil.answerLater("Waypoint name prefix", "Set prefix");
    start(f.getPath());
    assertEquals(2, gdc.filePos.size());
    assertEquals("WP_2", gdc.filePos.get(1).getName());
    assertEquals(16.5, gdc.filePos.get(1).decDegLat(), 1e-4);
  }

  @Test(timeout = 60000) public void opensNobeltecFileWithRouteAndTrack() throws Exception {
    start(RES + "routes.NTEC");
    assertEquals(3, gdc.filePos.size());
    assertTrue(hasMenu("Nobeltec"));
    // The Nobeltec route and track items show their data with no chooser; the track item then
    // gives the track's two points.
    Positions rt = showRoute(gdc.displayRte3MI, null);
    assertEquals(3, rt.size());
    assertEquals("GRNBY", rt.get(1).getName());
    assertEquals(2, showRoute(gdc.displayTrkMI, null).size());
    assertNotNull(GUITestUtil.waitForWindow("Route Evening sail", 5000));
  }

  @Test(timeout = 60000) public void convertCopiesNamesToRoutes() throws Exception {
    start("-Test", RES + "sample.wps");
    // After Convert, each position's route must equal its name, checked over every position in the
    // file.
    fire(gdc.convertMI);
    for (int i = 0; i < gdc.filePos.size(); i++)
      assertEquals(gdc.filePos.get(i).getName(), gdc.filePos.get(i).getRoute());
  }

  // ---- GPS jobs against the Garmin stand-in serving sample.wps

  GarminDevice openGPS() throws Exception {
    port = StandInPort.start("garmin", RES + "sample.wps");
    start(RES + "upload.wps");
    fire(gdc.openGPSMI);
    return (GarminDevice) port.device;
  }

  void allowWrite() throws Exception {
    // The write tests need Allow Write checked; writeTracklogNeedsAllowWrite shows that a write is
    // refused without it.
    check(gdc.allowWriteMI, true);
  }

  void readWaypoints() throws Exception {
    fire(gdc.downLoadWptsMI);
    // Each read helper waits for an item that the read enables; here the Display item's enabling
    // marks the end of the read.
    waitFor("waypoints read", () -> gdc.displayWptsMI.isEnabled());
  }

  void readRoutes() throws Exception {
    fire(gdc.downLoadRteMI);
    waitFor("routes read", () -> gdc.displayRteMI.isEnabled());
  }

  void readTracklog() throws Exception {
    fire(gdc.readTrackMI);
    // For the track log, the Write Track item's enabling marks the end of the read.
    waitFor("track log read", () -> gdc.writeTrackMI.isEnabled());
  }

  /** Makes the window of upload.wps the active one again, as File|Select Active window does. */
  void selectFileWindow() throws Exception {
    // A read leaves the unit's data window active (readTracklogShowsIt checks this for the track
    // log), so the file window, whose title contains "Waypoints to write", is chosen again before
    // a write.
    chooseLater("Select active window", "Waypoints to write");
    fire(gdc.selectActWindMI);
    assertSame(gdc.filePos, gdc.activeWindow.getPositions());
  }

  @Test(timeout = 60000) public void openGPSConnects() throws Exception {
    openGPS();
    // The log must report a good open and name the simulated unit; opening enables the reads and
    // disables Open GPS.
    waitLog("opened OK");
    assertTrue(gdc.theLog.getText().contains("Garmin stand-in"));
    assertTrue(gdc.downLoadWptsMI.isEnabled());
    assertFalse(gdc.openGPSMI.isEnabled());
  }

  @Test(timeout = 60000) public void readWaypointsShowsThemLocked() throws Exception {
    openGPS();
    readWaypoints();
    // Waypoints read from the unit are marked as not writeable back to it, and their window shows.
    assertEquals(5, gdc.gpsWpts.size());
    assertEquals("PTLITE", gdc.gpsWpts.get(2).getGPSName());
    assertFalse(gdc.gpsWpts.writeableToGPS);
    assertTrue(gdc.showWPPos.getFrame().isShowing());
    assertTrue(gdc.upLoadWptsMI.isEnabled());
  }

  @Test(timeout = 60000) public void readRoutesEnablesDisplayAndWrite() throws Exception {
    openGPS();
    readRoutes();
    // sample.wps's two routes arrive; the log reports them and Write Route becomes available.
    assertEquals(2, gdc.gpsRtes.size());
    waitLog("Read 2 routes.");
    assertTrue(gdc.upLoadRteMI.isEnabled());
  }

  @Test(timeout = 60000) public void displayRoute() throws Exception {
    openGPS();
    readRoutes();
    // Routes read from the unit are chosen by their two-digit number.
    Positions rt = showRoute(gdc.displayRteMI, "02");
    assertEquals(2, rt.size());
    assertEquals("ANCHOR", rt.get(1).getGPSName());
    assertNotNull(GUITestUtil.waitForWindow("Route 02", 5000));
  }

  @Test(timeout = 60000) public void readTracklogShowsIt() throws Exception {
    openGPS();
    readTracklog();
    assertEquals(5, gdc.trackLog.size());
    // Reading the track log makes its window the active one.
    assertSame(gdc.trackLog, gdc.activeWindow.getPositions());
  }

  @Test(timeout = 60000) public void writeWaypoints() throws Exception {
    GarminDevice dev = openGPS();
    allowWrite();
    readWaypoints();
    selectFileWindow();
    // Confirms the "Please reply" question raised by the write; the unit's waypoint count then
    // goes from five to seven, and the seventh is SECMK.
    GUITestUtil.answerLater("Please reply", "Yes");
    fire(gdc.upLoadWptsMI);
    waitLog("Write of waypoints completed");
    assertEquals(7, dev.wpts.size());
    assertEquals("SECMK", dev.wpts.get(6).getGPSName());
  }

  @Test(timeout = 60000) public void writeRoute() throws Exception {
    GarminDevice dev = openGPS();
    allowWrite();
    readWaypoints();
    readRoutes();
    selectFileWindow();
    // A plain thread is used rather than answerLater, because this dialog needs route number 5
    // typed into its first text field before Write rte is pressed; it is a daemon so that a missed
    // dialog cannot keep the JVM alive.
    Thread t = new Thread(() -> {
      Window w = GUITestUtil.waitForWindow("Enter route number", 20000);
      GUITestUtil.setText(w, 0, "5");
      GUITestUtil.press(w, "Write rte");
    });
    t.setDaemon(true);
    t.start();
    GUITestUtil.answerLater("Please reply", "Yes");
    fire(gdc.upLoadRteMI);
    waitLog("End of write of route 05.");
    // The simulated unit keys routes by Integer number; the log shows the same route as 05.
    Positions rt = (Positions) dev.rtes.get(new Integer(5));
    assertEquals(2, rt.size());
    assertEquals("NEWMK", rt.get(0).getGPSName());
  }

  @Test(timeout = 60000) public void writeTracklog() throws Exception {
    GarminDevice dev = openGPS();
    allowWrite();
    readTracklog();
    // Keeping the unit's track object lets the checks below tell whether the write replaced it.
    Positions before = dev.track;
    fire(gdc.writeTrackMI);
    waitLog("Write of tracklog completed");
    assertNotSame(before, dev.track);
    assertEquals(5, dev.track.size());
    assertFalse(gdc.writeTrackMI.isEnabled());   // written once only
  }

  @Test(timeout = 60000) public void displayNMEAShowsRecordsUntilClosed() throws Exception {
    port = StandInPort.start("nmea", RES + "sample.wps");
    // Starts the simulated NMEA unit and the program with no file; Display NMEA shows the unit's
    // sentences in a window.
    start();
    fire(gdc.displayNMEAMI);
    final DisplayNMEA dn = (DisplayNMEA) GUITestUtil.waitForWindow("Display GPS data from NMEA", 5000);
    // Waits until a sentence has filled the latitude field; Open GPS stays disabled while the
    // display runs.
    waitFor("a position shown", () -> dn.latit.getText().length() > 0);
    assertFalse(gdc.openGPSMI.isEnabled());
    // The close is posted to the event queue, as a user's click on the close box would arrive; the
    // menus coming back shows that the display has ended.
    EventQueue.invokeLater(() -> dn.dispatchEvent(new WindowEvent(dn, WindowEvent.WINDOW_CLOSING)));
    waitFor("menus back after the display ends", () -> gdc.openGPSMI.isEnabled());
  }

  @Test(timeout = 60000) public void writeTracklogNeedsAllowWrite() throws Exception {
    GarminDevice dev = openGPS();
    readTracklog();
    Positions before = dev.track;
    // Without Allow Write the program only logs a hint, and the unit keeps the same track object.
    fire(gdc.writeTrackMI);
    waitLog("Allow Write to enable.");
    assertSame(before, dev.track);
  }

  @Test(timeout = 60000) public void opensGPSUWaypointWithoutComment() throws Exception {
    File f = File.createTempFile("nocomment", ".GPSU");
    f.deleteOnExit();
    // Written as ISO-8859-1 so the degree sign is a single byte; the second W line ends after its
    // longitude, with no comment column.
    Files.write(f.toPath(), ("F  ID-------- Latitude     Longitude     Comment\r\n"
        + "W  HBRENT     N47\u00B0036.500'  W122\u00B0020.100'  Harbor Entrance\r\n"
        + "W  GRNBY      N47\u00B0038.250'  W122\u00B0024.750'\r\n").getBytes("ISO-8859-1"));
    start(f.getPath());
    assertEquals(2, gdc.filePos.size());
    assertEquals("GRNBY", gdc.filePos.get(1).getName());
    // A waypoint with no comment gets an empty route, not null.
    assertEquals("", gdc.filePos.get(1).getRoute());
  }
}
