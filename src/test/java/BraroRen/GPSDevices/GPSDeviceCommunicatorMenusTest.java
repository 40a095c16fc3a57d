package BraroRen.GPSDevices;

import static BraroRen.GPSDevices.CommunicatorDriver.*;
import static org.junit.Assert.*;

import BraroRen.GUITestUtil;
import BraroRen.GPSDevices.Micrologic.MicrologicGPSInterface;
import BraroRen.NavSoftwareInterfaces.MaxSea;
import BraroRen.NavSoftwareInterfaces.Nobeltec;
import BraroRen.Position;
import BraroRen.WPFileRecs;
import BraroRen.WayPointDefs;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The File, GPS, Options, Nobeltec routes and Help menu jobs not covered by GPSDeviceCommunicatorTest. */
public class GPSDeviceCommunicatorMenusTest {
  /**
   * Relative to the working folder the tests run in.
   */
  static final String RES = "src/test/resources/";
  GPSDeviceCommunicator gdc;
  StandInPort port;
  Path tmp;
  int parseMode;
  String gpsType, nbType;

  @Before public void setUp() throws Exception {
    tmp = Files.createTempDirectory("gdcmenus");
    // setParseMode returns the mode it replaces; setting it straight back leaves it unchanged, and
    // tearDown puts it back in case a test changes it.
    parseMode = Position.setParseMode(0);
    Position.setParseMode(parseMode);
    gpsType = WayPointDefs.GPS_Type;
    nbType = Nobeltec.type;
  }

  @After public void tearDown() throws Exception {
    // An enabled Close GPS item is taken as the sign that a link is open.
    if (gdc != null && gdc.closeGPSMI.isEnabled()) gdc.gpsIF.closeGPS();
    if (port != null) port.stop();
    System.clearProperty("SerialComm.COM2");
    GUITestUtil.closeAll();
    Position.setParseMode(parseMode);
    WayPointDefs.GPS_Type = gpsType;
    WayPointDefs.workSP = null;
    Nobeltec.type = nbType;
    // Reverse order deletes files before their folders, as File.delete does not remove a folder
    // that still holds files.
    Files.walk(tmp).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
  }

  /**
   * Copying into tmp makes files saved under a bare name land in tmp, as the save test reads them
   * from there.
   */
  String copy(String res) throws Exception {
    Path p = tmp.resolve(new File(res).getName());
    Files.copy(new File(res).toPath(), p);
    return p.toString();
  }

  /** Presses a button of a waypoint window and waits until the event thread has done it. */
  static void press(Frame f, String label) throws Exception {
    GUITestUtil.press(f, label);
    // The empty task runs only after the events queued before it, so the press has been handled
    // when this returns.
    EventQueue.invokeAndWait(() -> {});
  }

  /** Answers the Set Save filename type dialog with its n-th choice. */
  static void chooseTypeLater(final int n) {
    // The checkbox order decides the format; with the names in the save test, 0 gives .wps, 1
    // .WPT, 2 .NMEA, and 3 and 4 .NTEC.
    Thread t = new Thread(() -> {
      Window w = GUITestUtil.waitForWindow("Select output file data type", 20000);
      final Checkbox cb = (Checkbox) GUITestUtil.find(w, Checkbox.class).elementAt(n);
      EventQueue.invokeLater(() -> cb.setState(true));
      GUITestUtil.press(w, "OK");
    });
    t.setDaemon(true);
    t.start();
  }

  // ---- File menu

  @Test(timeout = 60000) public void newFileIsWrittenBySave() throws Exception {
    gdc = start("-JVIEW");
    String fn = tmp.resolve("new.wps").toString();
    // Both answer threads start first; each waits for its own title, so the two dialogs can come
    // in either order.
    typeLater("Enter new Waypoints filename", fn, "Create file");
    typeLater("Please enter a description", "Fresh list", "Set description");
    fire(gdc.newMI);
    assertEquals(0, gdc.filePos.size());
    assertNotNull(GUITestUtil.waitForWindow("New file: Fresh list", 5000));
    // SAVE writes the new list with the owner from the .ini and the typed description.
    press(gdc.activeWindow.getFrame(), "SAVE");
    String text = new String(Files.readAllBytes(new File(fn).toPath()));
    assertTrue(text, text.contains("# Owner=Tester") && text.contains("# Description=Fresh list"));
  }

  @Test(timeout = 60000) public void openFileReplacesTheOpenOneUnlessMultipleAllowed() throws Exception {
    gdc = start("-JVIEW", RES + "sample.wps");
    Frame first = gdc.activeWindow.getFrame();
    typeLater("Enter waypoints filename to read", "routes.GPSU", "Read file");   // in the same folder
    // Yes agrees to replace the open file, so its window is gone afterwards.
    GUITestUtil.answerLater("Please reply", "Yes");
    fire(gdc.openMI);
    // routes.GPSU holds four positions.
    waitFor("GPSU file read", () -> gdc.filePos.size() == 4 && gdc.openWindows.size() == 1);
    assertFalse(first.isShowing());

    check(gdc.allowMultOpenCB, true);
    typeLater("Enter waypoints filename to read", "routes.NMEA", "Read file");
    // With several files allowed no reply box comes, and filePos becomes the NMEA file's list,
    // described as routes.
    fire(gdc.openMI);                    // nothing asked now
    waitFor("both open", () -> gdc.openWindows.size() == 2);
    assertEquals("routes", gdc.filePos.description);
  }

  @Test(timeout = 60000) public void workFileTakesCopyToWork() throws Exception {
    gdc = start(RES + "sample.wps");
    Frame file = gdc.activeWindow.getFrame();
    fire(gdc.crtWorkMI);
    // The work list becomes the active window's positions.
    assertSame(gdc.workPos, gdc.activeWindow.getPositions());
    List l = (List) GUITestUtil.find(file, List.class).elementAt(0);
    // Rows 1 and 3 selected; CopyToWork adds them in order, so row 3 (NCOVE) lands at index 1 as a
    // copy, not the same object.
    l.select(1);
    l.select(3);
    press(file, "CopyToWork");
    assertEquals(2, gdc.workPos.size());
    assertEquals("NCOVE", gdc.workPos.get(1).getGPSName());
    assertNotSame(gdc.filePos.get(3), gdc.workPos.get(1));
  }

  @Test(timeout = 90000) public void saveFilenameSetsTheFormatSaveWrites() throws Exception {
    gdc = start("-JVIEW", copy(RES + "sample.wps"));
    String[] names = {"out.wps", "out.WPT", "out.NMEA", "route.NTEC", "track.NTEC"};
    for (int i = 0; i < names.length; i++) {
      chooseTypeLater(i);
      typeLater("Enter new waypoints filename", names[i], "Ok");
      fire(gdc.saveAsMI);
      // Each pass sets format and name, then SAVE writes the active list in that format.
      press(gdc.activeWindow.getFrame(), "SAVE");
    }
    String wps = new String(Files.readAllBytes(tmp.resolve("out.wps")));
    assertTrue(wps.contains("# Description=Sample waypoints in two routes\n"));
    WPFileRecs recs = new WPFileRecs();
    // readMaxSea asks for a name prefix; the box is answered before the read.
    GUITestUtil.answerLater("Waypoint name prefix", "Set prefix");
    MaxSea.readMaxSea(tmp.resolve("out.WPT").toString(), recs);
    assertEquals(5, recs.size());
    // Five waypoints in sample.wps give five $GPWPL sentences.
    assertEquals(5, Files.readAllLines(tmp.resolve("out.NMEA")).stream().filter(s -> s.startsWith("$GPWPL")).count());
    String rt = new String(Files.readAllBytes(tmp.resolve("route.NTEC")));
    assertTrue(rt.contains("Type = Route") && rt.contains("Name = Anchorage"));
    String tr = new String(Files.readAllBytes(tmp.resolve("track.NTEC")));
    assertTrue(tr.contains("Type = Track") && tr.contains("NumberOfTrackMarks = 5"));
  }

  /** Runs in a JVM of its own in a folder like app/: Help Topics, Edit ReminderNotes, Save console, Exit. */
  public static class Child {
    /**
     * Exit is expected to end the JVM with status 0, which the parent test checks; reaching
     * exit(2), or an exception, fails it.
     */
    public static void main(String[] args) {
      try {
        GPSDeviceCommunicator gdc = new GPSDeviceCommunicator(args);
        fire(gdc.helpMI);
        Window w = GUITestUtil.waitForWindow("GPSCommunicator.html", 5000);
        System.out.println("Help shown: " + ((TextArea) GUITestUtil.find(w, TextArea.class).elementAt(0)).getText());
        fire(gdc.editNotesMI);
        // Unchecking stops the console copy, so a later print must not reach the log file.
        check(gdc.setSaveConsMI, false);
        System.out.println("after stop");
        // Checked before Exit so the program writes its settings back to the .ini.
        check(gdc.savePropsMI, true);
        fire(gdc.exitMI);
      } catch (Throwable t) {
        t.printStackTrace();
      }
      System.exit(2);
    }
  }

  @Test(timeout = 90000) public void helpNotesConsoleLogAndExitInTheProgramFolder() throws Exception {
    // The .ini in the working folder holds only Owner and SerialPort=3, so the other keys checked
    // at the end are written by the program.
    Files.write(tmp.resolve("GPSDeviceCommunicator.ini"), "Owner=Tester\nSerialPort=3\n".getBytes());
    Files.copy(new File("app/GPSCommunicator.html").toPath(), tmp.resolve("GPSCommunicator.html"));
    Path bin = Files.createDirectory(tmp.resolve("bin"));
    // A script named Notepad, put first on PATH, stands in for the editor and writes its arguments
    // to notepad.args in the working folder.
    Path notepad = Files.write(bin.resolve("Notepad"), "#!/bin/sh\necho \"$@\" > notepad.args\n".getBytes());
    notepad.toFile().setExecutable(true);
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), Child.class.getName(), "-WrtCons");
    pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
    File out = tmp.resolve("child.out").toFile();
    Process p = pb.directory(tmp.toFile()).redirectErrorStream(true).redirectOutput(out).start();
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    // A hung child is killed so its output can still be read and the assertion reports it.
    if (!ended) p.destroyForcibly().waitFor();
    String msg = new String(Files.readAllBytes(out.toPath()));
    assertTrue("program ended by Exit: " + msg, ended && p.exitValue() == 0);
    File args = tmp.resolve("notepad.args").toFile();
    // The script is a process of its own and may finish after the child JVM has ended.
    waitFor("Notepad started", () -> args.length() > 0);
    assertEquals("ReminderNotes.txt", Files.readAllLines(args.toPath()).get(0));
    String log = new String(Files.readAllBytes(tmp.resolve("GPSDeviceCommunicator.log")));
    assertTrue(log, log.contains("Console log being written to") && log.contains("Help shown: GPSCommunicator help"));
    // The log holds the stop notice but nothing printed after it.
    assertTrue(log, log.contains("Stoping write of console") && !log.contains("after stop"));
    Properties ini = new Properties();
    ini.load(Files.newInputStream(tmp.resolve("GPSDeviceCommunicator.ini")));
    assertEquals("3", ini.getProperty("SerialPort"));
    assertEquals("Garmin", ini.getProperty("GPSBrand"));
    assertEquals("9600", ini.getProperty("BaudRate"));
    assertEquals("1000", ini.getProperty("TimeOutMS"));
    assertEquals("No", ini.getProperty("AllowUpLoad"));
  }

  // ---- GPS menu

  void openGarmin() throws Exception {
    port = StandInPort.start("garmin", RES + "sample.wps");
    gdc = start();
    fire(gdc.openGPSMI);
    waitLog(gdc, "opened OK");
  }

  void readWaypoints() throws Exception {
    fire(gdc.downLoadWptsMI);
    waitFor("waypoints read", () -> gdc.displayWptsMI.isEnabled());
  }

  @Test(timeout = 60000) public void abortEndsTheNextTransferAndCloseGPSEndsTheConnection() throws Exception {
    openGarmin();
    // Abort asks for confirmation, answered Yes.
    GUITestUtil.answerLater("Please reply", "Yes");
    fire(gdc.abortXferMI);
    waitLog(gdc, "*** Transfer aborted ***");
    fire(gdc.downLoadWptsMI);
    // The aborted transfer is the next download, which returns nothing and leaves gpsWpts null.
    waitLog(gdc, "No waypoints returned from GPS?");
    assertNull(gdc.gpsWpts);
    // fire asserts the item is enabled, so the test waits until the read has ended.
    waitFor("read ended", () -> gdc.closeGPSMI.isEnabled());
    fire(gdc.closeGPSMI);
    waitLog(gdc, "serial port closed");
    assertTrue(gdc.openGPSMI.isEnabled() && gdc.displayNMEAMI.isEnabled());
    assertFalse(gdc.downLoadWptsMI.isEnabled() || gdc.readTrackMI.isEnabled());
  }

  @Test(timeout = 60000) public void displayWaypointsBringsTheirWindowBack() throws Exception {
    // Reads the colour at screen point 2,2, where the waypoint window in front is expected to sit.
    final Robot r = new Robot();         // sees the colour of the waypoint window in front at 2,2
    port = StandInPort.start("garmin", RES + "sample.wps");
    gdc = start(RES + "sample.wps");
    fire(gdc.openGPSMI);
    readWaypoints();
    waitFor("GPS waypoints in front", () -> gdc.GPS_WPTS_COLOR.equals(r.getPixelColor(2, 2)));
    chooseLater("Select active window", "Sample waypoints");
    fire(gdc.selectActWindMI);
    waitFor("file in front", () -> gdc.FILE_WPTS_COLOR.equals(r.getPixelColor(2, 2)));
    fire(gdc.displayWptsMI);
    waitFor("GPS waypoints in front again", () -> gdc.GPS_WPTS_COLOR.equals(r.getPixelColor(2, 2)));
  }

  @Test(timeout = 60000) public void micrologicReadsWaypoints() throws Exception {
    port = StandInPort.start("nmea", RES + "sample.wps");
    gdc = start();
    chooseLater("Select GPS brand", "Micrologic");
    fire(gdc.setTypeMI);
    assertTrue(gdc.gpsIF instanceof MicrologicGPSInterface);
    assertEquals("Micrologic", WayPointDefs.GPS_Type);
    fire(gdc.openGPSMI);
    waitLog(gdc, "Micrologic GPS at serial port COM1, opened OK");
    readWaypoints();
    assertEquals(5, gdc.gpsWpts.size());
    assertEquals("PTLITE", gdc.gpsWpts.get(2).getGPSName());
  }

  // ---- Options menu

  @Test(timeout = 60000) public void portBaudAndTimeoutAreUsedAndClearLogEmptiesTheLog() throws Exception {
    gdc = start();
    // Picks the port item starting with 2, so the link opens on COM2.
    chooseLater("Select comm port", "2");
    fire(gdc.setCOMMMI);
    chooseLater("Select baud rate", "4800");
    fire(gdc.setBaudMI);
    typeLater("Enter timeout value in ms", "3000", "Set Timeout");
    fire(gdc.setTimeoutMI);
    waitLog(gdc, "Baud rate changed from 9600 to 4800");
    assertEquals(3000, gdc.gpsIF.timeOutms);
    assertEquals("3000", gdc.timeOutMSV);
    port = StandInPort.start("garmin", RES + "sample.wps");
    System.setProperty("SerialComm.COM2", new File(port.dir, "COM1").getPath());
    fire(gdc.openGPSMI);
    waitLog(gdc, "at serial port COM2, opened OK");
    fire(gdc.clearLogMI);
    assertEquals("", gdc.theLog.getText());
  }

  @Test(timeout = 60000) public void autoCreateNamesAvoidNamesInUse() throws Exception {
    String fn = tmp.resolve("names.wps").toString();
    // WAYPT1 is taken by the first record, so the second Waypt1 gets WAYPT2, and Harbor Light
    // becomes HARBOR.
    Files.write(new File(fn).toPath(), ("# Description=Names\n"
        + "R;Waypt1&GPS=WAYPT1;47;36.5;N;122;20.1;W\nR;Waypt1;47;38.25;N;122;24.75;W\n"
        + "R;Harbor Light;47;41.125;N;122;26.5;W\n").getBytes());
    gdc = start(fn);
    check(gdc.autoCrMI, true);
    assertEquals("WAYPT2", gdc.filePos.get(1).getGPSName());
    assertEquals("HARBOR", gdc.filePos.get(2).getGPSName());
  }

  @Test(timeout = 60000) public void debugSwitchTurnsTracingOff() throws Exception {
    try {
      gdc = start("-Debug");
      assertTrue(WayPointDefs.debug && GPSInterface.debug);
      check(gdc.debugMI, false);
      assertFalse(WayPointDefs.debug || WayPointDefs.plot_debug || GPSInterface.debug);
      waitLog(gdc, "Debug tracing turned OFF");
    } finally {
      // Reset even when an assertion fails, so later tests run without tracing.
      WayPointDefs.debug = WayPointDefs.plot_debug = GPSInterface.debug = false;
    }
  }

  // ---- Routes menu of a Nobeltec file

  /** Answers the bounds dialog of Find Track with a latitude range, longitude not tested. */
  static void boundsLater(final String fromDeg, final String toDeg) {
    Thread t = new Thread(() -> {
      Window w = GUITestUtil.waitForWindow("Enter bounds for search", 20000);
      // Fills the twelve fields in order: latitude from and to as degrees, minutes and N, then
      // longitude from and to as zeros and W.
      String[] v = {fromDeg, "0", "N", toDeg, "0", "N", "0", "0", "W", "0", "0", "W"};
      for (int i = 0; i < v.length; i++) GUITestUtil.setText(w, i, v[i]);
      GUITestUtil.press(w, "Search");
    });
    t.setDaemon(true);
    t.start();
  }

  @Test(timeout = 60000) public void findTrackSearchesBoundsUntilCleared() throws Exception {
    gdc = start("-JVIEW", RES + "routes.NTEC");
    boundsLater("47", "48");
    fire(gdc.findTrkMI);
    // Latitude 47 to 48 finds one route in routes.NTEC, Evening sail, with two positions.
    assertEquals(1, gdc.fndRtes.size());
    assertEquals(2, gdc.aRtePos.size());
    assertNotNull(GUITestUtil.waitForWindow("Route Evening sail", 5000));
    Object shown = gdc.aRtePos;
    fire(gdc.findTrkMI);                 // shows the last found again, asks nothing
    // A second Find Track shows the last found again as a new list.
    assertNotSame(shown, gdc.aRtePos);
    Object found = gdc.fndRtes, file = gdc.filePos;
    typeLater("Enter waypoints filename to read", "routes.NTEC", "Read file");
    GUITestUtil.answerLater("Please reply", "Yes");
    fire(gdc.openMI);
    waitFor("file read again", () -> gdc.filePos != null && gdc.filePos != file);
    boundsLater("47", "48");
    fire(gdc.findTrkMI);                 // searches the file now open
    // After the file is read again, the search runs on the new file and gives a new result.
    assertNotSame(found, gdc.fndRtes);
    fire(gdc.clearFndRtesMI);
    boundsLater("10", "20");
    fire(gdc.findTrkMI);
    assertNotNull(GUITestUtil.waitForWindow("Search results:", 5000));
    // After Clear, 10 to 20 finds nothing: a Search results box shows and fndRtes stays null.
    assertNull(gdc.fndRtes);
  }

  // ---- Help menu

  @Test(timeout = 60000) public void aboutShowsItsBox() throws Exception {
    gdc = start();
    Thread t = GUITestUtil.answerLater("About GPSCommunicator", "Ok");
    fire(gdc.aboutMI);                   // returns when the modal box is answered
    t.join(5000);                        // the answering thread may end just after the box closes
    assertFalse("About box answered", t.isAlive());
  }

  @Test(timeout = 60000) public void autoCreateNamesForMagellanTakesShortNames() throws Exception {
    String fn = tmp.resolve("short.wps").toString();
    Files.write(new File(fn).toPath(), "# Description=Short\nR;Dock;47;36.5;N;122;20.1;W\n".getBytes());
    gdc = start(fn);
    // Answered first, as making the Magellan interface shows a Warning box.
    GUITestUtil.answerLater("Warning", "Ok");            // the Magellan interface is not done
    gdc.gpsIF = GPSDeviceFactory.getDeviceIF("Magellan"); // as GPSBrand=Magellan in the .ini does
    check(gdc.autoCrMI, true);
    // Dock becomes DOCK.
    assertEquals("DOCK", gdc.filePos.get(0).getGPSName());
  }
}
