/*
 * Writes two positions to a temporary MaxSea file and reads the file back with readMaxSea and a
 * MaxSeaPositionFactory. It then checks that the read gives the same waypoints in order, with the
 * same coordinates and hemispheres. The read is expected to ask for a waypoint name prefix, so
 * that dialog's answer is arranged before it.
 */
package BraroRen.NavSoftwareInterfaces;

import static org.junit.Assert.assertEquals;

import BraroRen.GUITestUtil;
import BraroRen.MaxSeaPositionFactory;
import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.WPFileRecs;
import java.io.File;
import org.junit.After;
import org.junit.Test;

public class MaxSeaTest {

  /**
   * Closes the windows a test leaves open, so the next test's window lookups by title cannot find
   * them.
   */
  @After public void tearDown() { GUITestUtil.closeAll(); }

  @Test(timeout = 30000)
  public void writtenFileReadsBackTheSamePositions() throws Exception {
    Positions pos = new Positions(2);
    pos.add(new Position(17.5, "N", 88.25, "W"));
    pos.add(new Position(33.75, "S", 151.125, "E"));
    File f = File.createTempFile("maxsea", MaxSea.MaxSea_Ext);
    f.deleteOnExit();
    pos.fileName = f.getPath();
    MaxSea.writeFile(pos);

    // Must be arranged before the read starts, because the test expects readMaxSea to open this
    // prefix dialog.
    GUITestUtil.answerLater("Waypoint name prefix", "Set prefix");
    WPFileRecs recs = new WPFileRecs();
    MaxSea.readMaxSea(f.getPath(), recs);
    recs.setPositionFactory(new MaxSeaPositionFactory());
    Positions back = new Positions(recs);

    assertEquals(2, back.size());
    for (int i = 0; i < 2; i++) {
      // The positions were written without names, so the read is expected to number them WP_1 and
      // WP_2 in file order.
      assertEquals("WP_" + (i + 1), back.get(i).getName());
      // The tolerance is 1e-4 degrees, so a small rounding of the stored coordinates still passes.
      assertEquals(pos.get(i).decDegLat(), back.get(i).decDegLat(), 1e-4);
      assertEquals(pos.get(i).decDegLong(), back.get(i).decDegLong(), 1e-4);
      assertEquals(pos.get(i).getDirLat(), back.get(i).getDirLat());
      assertEquals(pos.get(i).getDirLong(), back.get(i).getDirLong());
    }
  }
}
