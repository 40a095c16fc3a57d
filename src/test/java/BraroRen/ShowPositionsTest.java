/*
 * Exercises a ShowPositions window as the program uses it, with Host playing the program's side of
 * GPSInterface2. Host records what the window hands back: the saved file name and text, the
 * uploaded, closed and route lists, and the windows registered as writeable listeners. Tests press
 * the window's buttons through GUITestUtil and call sync, so the presses have run before they
 * check the Positions list, the AWT List posList and Host's fields. setUp resets the static state
 * in Position and WayPointDefs that outlives each test, and tearDown clears workSP.
 */
package BraroRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import BraroRen.GPSDevices.GPSInterface2;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShowPositionsTest {

  /**
   * The platform line separator, used to split saved text and to build the expected NMEA line.
   */
  static final String EOL = System.getProperty("line.separator");
  /**
   * The name field of A adds &GPS=BUOY1 after Buoy 1; the order tests show that getName gives only
   * Buoy 1. B ends with a POI flag.
   */
  static final String A = "Bay;Buoy 1&GPS=BUOY1;47;36.5;N;122;20.1;W";
  static final String B = "Bay;Rock;47;40;N;122;25;W;POI";
  static final String C = "Bay;Pier;47;41;N;122;26;W";

  /** The program as a window sees it: records what it is handed. */
  static class Host implements GPSInterface2 {
    /**
     * volatile because the event thread sets these fields while the test thread reads or polls
     * them.
     */
    volatile String fn, text;
    volatile Positions upLoaded, closed, rte;
    volatile boolean askedName;
    /**
     * Holds the windows registered as GPS writeable listeners; the closing test checks that the
     * window removes itself.
     */
    Vector writeables = new Vector();
    public void doUpLoad(String f, String d) { fn = f; text = d; }
    public void doUpLoad(Positions p) { upLoaded = p; }
    /**
     * Gives the list the name r.WPT and returns true, so the save goes on with no dialog.
     * askedName lets the test see that the call was made.
     */
    public boolean setSaveAsFilename(Positions p, Frame f) {
      askedName = true;
      p.fileName = "r.WPT";
      return true;
    }
    public void logMsg(String m) {}
    public void toBrowser(String u) {}
    public boolean checkFileOwner(String f, String t) { return true; }
    public String getImportedData() { return ""; }
    public void clearImportedData() {}
    public void closingWindow(Positions p) { closed = p; }
    public Positions getPositions() { return null; }
    public void writeWayPoints(Positions p) {}
    public void writeARoute(Positions p) { rte = p; }
    public void addGPSWriteableListener(ShowPositions sp) { writeables.add(sp); }
    public void removeGPSWriteableListener(ShowPositions sp) { writeables.remove(sp); }
  }

  Host host = new Host();

  @Before public void setUp() {
    // The parse mode is static in Position, so a test that changes it would otherwise affect the
    // next test.
    Position.setParseMode(Position.PARSE_DEFAULT);
    // A new clipboard, so a Copy from an earlier test cannot leave Paste enabled.
    WayPointDefs.wpClipboard = new WPClipboard();
    WayPointDefs.GPS_Type = null;   // EditWayPoint without GPS fields, as the program starts it
  }

  @After public void tearDown() {
    GUITestUtil.closeAll();
    // workSP is static and CopyToWork sends to it, so it is cleared to keep a closed window from
    // being used.
    WayPointDefs.workSP = null;
  }

  /**
   * Builds the list through WPFileRecs, as a file read would. It sets the owner Sam and the
   * description Bay trip, which the save round trip checks.
   */
  static Positions list(String fileName, String... recs) throws Exception {
    WPFileRecs r = new WPFileRecs();
    for (String s : recs) r.addElement(s);
    r.owner = "Sam";
    r.description = "Bay trip";
    r.filename = fileName;
    return new Positions(r);
  }

  ShowPositions show(Positions ps) {
    ShowPositions sp = new ShowPositions(new LoginRecord("sam"), host, true);
    sp.showList("Bay", ps);
    return sp;
  }

  /** Waits until the events queued so far (a press) have run. */
  static void sync() throws Exception { EventQueue.invokeAndWait(() -> {}); }

  /**
   * The point names, joined by single spaces in list order.
   */
  static String order(Positions ps) {
    String s = "";
    for (int i = 0; i < ps.size(); i++) s += ps.get(i).getName() + " ";
    return s.trim();
  }

  @Test(timeout = 30000)
  public void savedWpsFileReadsBackTheSame() throws Exception {
    // The END_LEG_REC between A and B becomes its own element, so the list holds 3 entries with
    // the marker at index 1.
    Positions ps = list("/tmp/bay.wps", A, WayPointDefs.END_LEG_REC, B);
    ShowPositions sp = show(ps);
    sp.setSaveButton(true);
    GUITestUtil.press(sp.getFrame(), "SAVE");
    // Without sync, the SAVE press may not have run yet and host.fn would still be null.
    sync();
    assertEquals("/tmp/bay.wps", host.fn);
    // read back as GPSDeviceCommunicator.getWptsFmFile does
    WPFileRecs recs = new WPFileRecs();
    // Parses the header lines: "# Owner=" has 8 characters and "# Description=" has 14, so each
    // substring is the bare value.
    for (String s : host.text.split(EOL)) {
      if (s.startsWith("# Owner=")) recs.owner = s.substring(8);
      else if (s.startsWith("# Description=")) recs.description = s.substring(14);
      else if (s.trim().equals("End Of Leg")) recs.addElement(WayPointDefs.END_LEG_REC);
      else recs.addElement(s);
    }
    Position.resetParseMode();
    Positions back = new Positions(recs);
    assertEquals("Sam", back.owner);
    assertEquals("Bay trip", back.description);
    assertEquals(3, back.size());
    // Compares whole record strings, so the end-of-leg marker must also come back unchanged.
    for (int i = 0; i < 3; i++) assertEquals(ps.get(i).getRecord(), back.get(i).getRecord());
    assertTrue(back.get(1).isEndOfLeg());
  }

  @Test(timeout = 30000)
  public void nmeaSaveWritesWplLinesAndRestoresParseMode() throws Exception {
    ShowPositions sp = show(list("b.nmea", A, WayPointDefs.END_LEG_REC));
    sp.setSaveButton(true);
    GUITestUtil.press(sp.getFrame(), "SAVE");
    sync();
    // Worked: 47°36.5'N becomes 4736.500 and 122°20.1'W becomes 12220.100. The name loses its &GPS
    // part, and the END_LEG_REC writes no line.
    assertEquals("$GPWPL,4736.500,N,12220.100,W,Buoy 1" + EOL, host.text);
    // setParseMode returns the mode it replaces, so getting PARSE_DEFAULT back shows that the NMEA
    // save put the mode back. Setting the default again leaves the mode as it was.
    assertEquals(Position.PARSE_DEFAULT, Position.setParseMode(Position.PARSE_DEFAULT));
  }

  @Test(timeout = 30000)
  public void saveWithoutNameAsksHostThenUploadsByExtension() throws Exception {
    // The empty file name makes SAVE ask the host for one first.
    Positions ps = list("", A);
    ShowPositions sp = show(ps);
    sp.setSaveButton(true);
    GUITestUtil.press(sp.getFrame(), "SAVE");
    sync();
    assertTrue(host.askedName);
    assertSame(ps, host.upLoaded);
    // A null text means doUpLoad(String, String) was never called; the list went to
    // doUpLoad(Positions) instead.
    assertNull(host.text);
  }

  @Test(timeout = 30000)
  public void addAndEditTakeThePointFromEditWayPoint() throws Exception {
    Positions ps = list("", A);
    ShowPositions sp = show(ps);
    GUITestUtil.press(sp.getFrame(), "Add");
    Frame ewp = (Frame) GUITestUtil.waitForWindow("Enter new Way point", 10000);
    // Fields in dialog order: route, name, lat degrees, minutes, direction, then long degrees,
    // minutes, direction.
    String[] f = {"Bay", "Beach", "47", "30.5", "N", "122", "10.25", "W"};
    for (int i = 0; i < f.length; i++) GUITestUtil.setText(ewp, i, f[i]);
    GUITestUtil.press(ewp, "Save");
    while (ps.size() < 2) Thread.sleep(50);
    // The record is built from the typed fields and takes its place after A.
    assertEquals("Bay;Beach;47;30.5;N;122;10.25;W", ps.get(1).getRecord());
    assertEquals(ps.get(1).toString(), sp.posList.getItem(1));
    // Adding a point marks the list changed, which enables Save.
    assertTrue(sp.bSave.isEnabled());

    sp.posList.select(1);                // Edit, with the directions typed in lower case
    GUITestUtil.press(sp.getFrame(), "Edit");
    ewp = (Frame) GUITestUtil.waitForWindow("Edit Way point", 10000);
    // The directions are typed in lower case; the stored record is expected to have them in upper
    // case.
    String[] e = {"Bay", "Cove", "48", "2.5", "n", "122", "48.5", "w"};
    for (int i = 0; i < e.length; i++) GUITestUtil.setText(ewp, i, e[i]);
    GUITestUtil.press(ewp, "Save");
    while (ewp.isShowing()) Thread.sleep(50);
    assertEquals("Bay;Cove;48;2.5;N;122;48.5;W", ps.get(1).getRecord());
  }

  @Test(timeout = 30000)
  public void copyToWorkSendsClonesThatTheWorkWindowFollows() throws Exception {
    Positions ps = list("", A, B);
    ShowPositions sp = show(ps);
    // An empty list, shown in the window that CopyToWork sends to.
    Positions work = list("");
    WayPointDefs.workSP = show(work);
    sp.posList.select(1);
    GUITestUtil.press(sp.getFrame(), "CopyToWork");
    sync();
    assertEquals(1, work.size());
    // The work window gets a clone, not the same Position object.
    assertNotSame(ps.get(1), work.get(0));
    work.get(0).setName("Big Rock");      // CHANGED from the clone
    // The work window's row shows the renamed clone, while the original and its row keep the name
    // Rock.
    assertEquals(work.get(0).toString(), WayPointDefs.workSP.posList.getItem(0));
    assertEquals("Rock", ps.get(1).getName());
    assertEquals(ps.get(1).toString(), sp.posList.getItem(1));
  }

  @Test(timeout = 30000)
  public void upAndDownMoveTheSelection() throws Exception {
    Positions ps = list("", A, B, C);
    ShowPositions sp = show(ps);
    // Selects Pier, the third entry.
    sp.posList.select(2);
    GUITestUtil.press(sp.getFrame(), "Up");
    sync();
    // Up swaps Pier with Rock and the selection follows it to index 1.
    assertEquals("Buoy 1 Pier Rock", order(ps));
    assertEquals(ps.get(1).toString(), sp.posList.getItem(1));
    assertEquals(1, sp.posList.getSelectedIndex());
    GUITestUtil.press(sp.getFrame(), "Down");
    sync();
    // Down moves Pier back to index 2 and again keeps it selected.
    assertEquals("Buoy 1 Rock Pier", order(ps));
    assertEquals(2, sp.posList.getSelectedIndex());
  }

  @Test(timeout = 30000)
  public void lockedListRefusesAMoveAndSaysWhy() throws Exception {
    Positions ps = list("", A, B);
    ShowPositions sp = show(ps);
    sp.setLock(true);
    sp.setReasonForLock("\nUsed to check before writing to GPS");
    sp.posList.select(1);
    GUITestUtil.press(sp.getFrame(), "Up");
    // The refused move opens a "List is locked" window instead of changing the order.
    assertNotNull(GUITestUtil.waitForWindow("List is locked", 10000));
    assertEquals("Buoy 1 Rock", order(ps));
  }

  @Test(timeout = 30000)
  public void pasteAddsClonesOfWhatCopyPosted() throws Exception {
    Positions ps = list("", A, B);
    ShowPositions sp = show(ps);
    Positions other = list("");
    ShowPositions sp2 = show(other);
    // Paste stays off until some window copies; the test expects a Copy in sp to enable Paste in
    // sp2 through the shared clipboard.
    assertFalse(sp2.bPaste.isEnabled());
    sp.posList.select(0);
    GUITestUtil.press(sp.getFrame(), "Copy");
    sync();
    assertTrue(sp2.bPaste.isEnabled());
    GUITestUtil.press(sp2.getFrame(), "Paste");
    sync();
    assertEquals(1, other.size());
    // Paste adds a clone with the same record, not the copied object.
    assertNotSame(ps.get(0), other.get(0));
    assertEquals(ps.get(0).getRecord(), other.get(0).getRecord());
  }

  @Test(timeout = 30000)
  public void closingOffersSaveLeavesListenersAndTellsHost() throws Exception {
    // A list with a file name, so answering Yes saves it there with no naming step.
    Positions ps = list("/tmp/bay.wps", A);
    ShowPositions sp = show(ps);
    // show() has already registered the window with the host.
    assertTrue(host.writeables.contains(sp));
    // A changed list makes closing ask "Please reply" about saving.
    sp.setChanged(true);
    GUITestUtil.answerLater("Please reply", "Yes");
    // Queued rather than waited for; the test then polls host.closed until the close has finished.
    EventQueue.invokeLater(() -> sp.getFrame().dispatchEvent(
        new WindowEvent(sp.getFrame(), WindowEvent.WINDOW_CLOSING)));
    while (host.closed == null) Thread.sleep(50);
    assertSame(ps, host.closed);
    // The Yes answer saved the list to its own file through doUpLoad.
    assertEquals("/tmp/bay.wps", host.fn);
    assertFalse(host.writeables.contains(sp));
  }

  @Test(timeout = 30000)
  public void gpsWriteableEnablesOnlyTheSelectedButton() throws Exception {
    Positions ps = list("", A);
    ShowPositions sp = show(ps);
    // The test expects 2 to enable the route button and leave the waypoint button off.
    sp.setGPSWriteable(2, true);
    assertFalse(sp.bWriteWpts.isEnabled());
    assertTrue(sp.bWriteRte.isEnabled());
    GUITestUtil.press(sp.getFrame(), "Write route to GPS");
    sync();
    // The route button hands the shown list itself to writeARoute.
    assertSame(ps, host.rte);
  }
}
