/*
 * Shows a ShowOptions dialog of three grouped Checkboxes. It checks that OK leaves the user's
 * choice in the caller's boxes and that Cancel or closing the window marks the dialog cancelled.
 * The constructor returns only after the dialog closes, so each answer comes from another thread
 * that finds the window by TITLE.
 */
package SyviVel;

import static org.junit.Assert.*;

import BraroRen.GUITestUtil;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** File|Set Save filename... asks for the output type with ShowOptions, as setSaveAsFilename does. */
public class ShowOptionsTest {

  static final String TITLE = "Select output file data type";
  /**
   * One group, so only one box can be on; the wps box starts selected.
   */
  CheckboxGroup cbg = new CheckboxGroup();
  Checkbox wpsExt = new Checkbox("Sam's waypoints (.wps)", true, cbg);
  Checkbox wptExt = new Checkbox("MaxSea          (.wpt)", false, cbg);
  Checkbox nmeaExt = new Checkbox("NMEA            (.NMEA)", false, cbg);
  /**
   * The dialog shows these same Checkbox objects, so a choice made in it can be read back from the
   * fields here.
   */
  Checkbox[] ckboxes = { wpsExt, wptExt, nmeaExt };

  @After
  public void tearDown() { GUITestUtil.closeAll(); }

  @Test(timeout = 20000)
  public void okKeepsTheChosenBox() {
    new Thread(() -> {
      Window w = GUITestUtil.waitForWindow(TITLE, 10000);
      Vector shown = GUITestUtil.find(w, Checkbox.class);
      assertEquals(3, shown.size());
      // Selecting through the group turns NMEA on and turns wps off.
      cbg.setSelectedCheckbox((Checkbox) shown.elementAt(2));   // the user picks NMEA
      GUITestUtil.press(w, "OK");
    }).start();
    ShowOptions so = new ShowOptions(new Frame(), ckboxes, TITLE);
    assertFalse(so.cancelled());
    assertTrue(nmeaExt.getState());
    assertFalse(wpsExt.getState());
  }

  @Test(timeout = 20000)
  public void cancelIsCancelled() {
    GUITestUtil.answerLater(TITLE, "Cancel");
    ShowOptions so = new ShowOptions(new Frame(), ckboxes, TITLE);
    assertTrue(so.cancelled());
  }

  @Test(timeout = 20000)
  public void closingTheWindowIsCancelled() {
    new Thread(() -> {
      final Window w = GUITestUtil.waitForWindow(TITLE, 10000);
      // Posts WINDOW_CLOSING on the event thread, as the window's close control would.
      EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }).start();
    ShowOptions so = new ShowOptions(new Frame(), ckboxes, TITLE);
    assertTrue(so.cancelled());
  }
}
