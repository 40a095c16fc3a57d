/*
 * Drives EditWayPointIndex forms as a user would and checks the WPUpdateEvent that Save hands to a
 * listener, which stores it in got. The form is built with a proxy host, filled through
 * GUITestUtil by field index, and saved by pressing its button. Saving happens on another thread,
 * so tests poll got until it is set, within their timeouts, and tearDown closes every window a
 * test left open.
 */
package BraroRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Choice;
import java.awt.Frame;
import org.junit.After;
import org.junit.Test;

public class EditWayPointIndexTest {

  WPUpdateEvent got;

  @After public void tearDown() { GUITestUtil.closeAll(); }

  /** A host whose files are always ours. */
  WayPointsInterface host() {
    // The proxy answers Boolean.TRUE to checkFileOwner and null to every other call, so ownership
    // checks pass without a real host.
    return (WayPointsInterface) java.lang.reflect.Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {WayPointsInterface.class},
        (p, m, a) -> m.getName().equals("checkFileOwner") ? Boolean.TRUE : null);
  }

  /** An add form with an owner record, listening here. */
  EditWayPointIndex form(String desc, String fname) {
    EditWayPointIndex ewpi = new EditWayPointIndex(EditWayPointIndex.ADD_INDEX,
        new LoginRecord("sam"), host());
    // The record carries only the owner sam, which the saved record is expected to keep while
    // description and file name come from the typed fields.
    ewpi.setIndexRec(new IndexFileRec(";;sam"));
    ewpi.addEditWPUpdateListener(e -> got = e);
    GUITestUtil.setText(ewpi, 0, desc);
    GUITestUtil.setText(ewpi, 1, fname);
    ((Choice) GUITestUtil.find(ewpi, Choice.class).elementAt(0)).select(2);
    return ewpi;
  }

  @Test(timeout = 30000)
  public void saveHandsOnTheTypedRecord() throws Exception {
    EditWayPointIndex ewpi = form("Belize reefs", "belizereefs");
    // Started before Save is pressed, so the instructions box is answered with Ok whenever it
    // appears.
    GUITestUtil.answerLater("Instructions for a new index", "Ok");
    GUITestUtil.press(ewpi, "Save");
    while (got == null) Thread.sleep(50);
    IndexFileRec rec = (IndexFileRec) got.getPos();
    assertEquals(EditWayPointIndex.ADD_INDEX, got.getID());
    assertEquals("Belize reefs", rec.getDescription());
    // The typed name comes back with .wps added.
    assertEquals("belizereefs.wps", rec.getFileName());
    assertEquals("sam", rec.getOwner());
  }

  @Test(timeout = 30000)
  public void shortFilenameIsRefused() throws Exception {
    EditWayPointIndex ewpi = form("Belize reefs", "short");
    GUITestUtil.press(ewpi, "Save");
    // A too-short name is refused with a box titled Message, and no event reaches the listener.
    assertNotNull(GUITestUtil.waitForWindow("Message", 10000));
    assertNull(got);
  }

  /** A frame of its own (no login record) saves an edited .TOP record under its .TOP name. */
  @Test(timeout = 30000)
  public void standaloneEditKeepsTopExtension() throws Exception {
    // With a null login record, EDIT_INDEX keeps the record's own .TOP name instead of adding
    // .wps.
    EditWayPointIndex ewpi = new EditWayPointIndex(EditWayPointIndex.EDIT_INDEX, null, host());
    ewpi.setIndexRec(new IndexFileRec("Belize reefs;belizereefs.TOP;sam"));
    ewpi.addEditWPUpdateListener(e -> got = e);
    GUITestUtil.press(ewpi, "Save");
    while (got == null) Thread.sleep(50);
    assertEquals("belizereefs.TOP", ((IndexFileRec) got.getPos()).getFileName());
  }
}
