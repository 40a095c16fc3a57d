/*
 * Round-trips Nobeltec route and track files. written() sets the static Nobeltec.type, writes the
 * positions to a temporary file and reads the file back with readNobeltec. The tests then look up
 * the result in Nobeltec's static tables, nbltecRtes or nbltecTrks, keyed by the description.
 * Because type is shared static state, tearDown puts it back to Route after every test.
 */
package BraroRen.NavSoftwareInterfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import BraroRen.GPSDevices.NobeltecEval;
import BraroRen.GUITestUtil;
import BraroRen.NobeltecPositionFactory;
import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.WPFileRecs;
import SyviVel.SearchFor;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import org.junit.After;
import org.junit.Test;

public class NobeltecTest {

  @After public void tearDown() { GUITestUtil.closeAll(); Nobeltec.type = Nobeltec.Route; }

  /**
   * Returns the positions as written, not as read; what was read lies in Nobeltec's tables. Each
   * record is route;name;lat deg;min;dir;long deg;min;dir.
   */
  Positions written(String type, String desc, String[] recs) throws Exception {
    Positions pos = new Positions(recs.length);
    pos.description = desc;
    for (int i = 0; i < recs.length; i++) pos.add(new Position(recs[i]));
    File f = File.createTempFile("nobeltec", Nobeltec.Nobeltec_Ext);
    f.deleteOnExit();
    pos.fileName = f.getPath();
    Nobeltec.type = type;
    Nobeltec.writeFile(pos);
    WPFileRecs lines = new WPFileRecs();
    lines.setPositionFactory(new NobeltecPositionFactory());
    Nobeltec.readNobeltec(new BufferedReader(new FileReader(f)), lines);
    return pos;
  }

  @Test(timeout = 30000)
  public void routeFileReadsBackWithItsMarks() throws Exception {
    Positions pos = written(Nobeltec.Route, "Reef run", new String[] {
        "Reef run;Alpha;17;30.5;N;88;12.25;W", "Reef run;Bravo;16;5;S;87;0;E"});
    // Looked up by the description given to written(), not by the route field of the records.
    Positions back = (Positions) Nobeltec.nbltecRtes.get("Reef run");
    assertEquals(2, back.size());
    for (int i = 0; i < 2; i++) {
      assertEquals(pos.get(i).getName(), back.get(i).getName());
      assertEquals(pos.get(i).getLatString(), back.get(i).getLatString());
      assertEquals(pos.get(i).getLongString(), back.get(i).getLongString());
    }
  }

  /** Find Track: the bounds dialog, with longitudes past 89, then a search over the tracks read. */
  @Test(timeout = 30000)
  public void findTrackCountsPointsWithinTheBounds() throws Exception {
    // Worked case: track point a lies at 17°30'N 122°10'W, b at 17°40'N 123°20'W and c at 18°30'N
    // 122°30'W.
    written(Nobeltec.Track, "Morning", new String[] {
        "t;a;17;30;N;122;10;W", "t;b;17;40;N;123;20;W", "t;c;18;30;N;122;30;W"});
    // The bounds dialog is expected to open while NobeltecEval or SearchFor is being built, and to
    // hold that call. This thread therefore waits for the dialog, fills it and presses Search.
    new Thread(() -> {
      Window w = GUITestUtil.waitForWindow("Enter bounds", 20000);
      // In field order, the bounds are 17°00'N to 18°00'N and 122°00'W to 123°00'W.
      String[] vals = {"17", "0", "N", "18", "0", "N", "122", "0", "W", "123", "0", "W"};
      for (int i = 0; i < vals.length; i++) GUITestUtil.setText(w, i, vals[i]);
      GUITestUtil.press(w, "Search");
    }).start();
    NobeltecEval ev = new NobeltecEval(Nobeltec.nbltecTrks);
    SearchFor sf = new SearchFor(ev, Nobeltec.nbltecTrks, 5);
    assertArrayEquals(new Object[] {"Morning"}, sf.getValues());
    // Only a falls within both ranges: b lies at 123°20'W, past the 123° bound, and c lies at
    // 18°30'N, past 18°. So the track Morning counts 1 point.
    assertArrayEquals(new int[] {1}, sf.getAmts());
  }
}
