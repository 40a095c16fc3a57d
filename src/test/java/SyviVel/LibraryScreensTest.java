/*
 * Opens each SyviVel dialog over a bare Frame and answers it from another thread, because the call
 * under test waits until the dialog closes. whenShown and GUITestUtil.answerLater find the window
 * by title and act on it. The tests cover yes/no, text and integer input, list selection,
 * counters, error and message boxes, and MSDosFilename.
 */
package SyviVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import BraroRen.GUITestUtil;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import org.junit.After;
import org.junit.Test;

/** The dialogs the SyviVel library offers other programs, answered as a user would. */
public class LibraryScreensTest {

  /**
   * Used only as the dialogs' parent; it is never shown.
   */
  Frame frame = new Frame();

  @After public void tearDown() { GUITestUtil.closeAll(); }

  /** Runs job in the background once a window titled title shows. */
  static void whenShown(final String title, final java.util.function.Consumer<Window> job) {
    Thread t = new Thread(() -> job.accept(GUITestUtil.waitForWindow(title, 20000)));
    // A daemon thread, so a helper still waiting for a window does not keep the JVM running.
    t.setDaemon(true);
    t.start();
  }

  @Test(timeout = 30000)
  public void yesOrNoReturnsTheAnswer() {
    GUITestUtil.answerLater("Please reply", "Yes");
    assertTrue(new ChoiceOfYesOrNo(frame, "Save the file?").isYes());
  }

  @Test(timeout = 30000)
  public void getInputTakesTypedTextOnEnterAndRefusesBlank() {
    whenShown("Route name", w -> {
      // A blank entry is expected to keep the dialog open, so the later typed text is what gets
      // returned.
      GUITestUtil.press(w, "Ok");              // blank: stays open
      try { Thread.sleep(300); } catch (InterruptedException e) {}
      // The spaces around the text are expected to be trimmed by getResponse.
      GUITestUtil.setText(w, 0, " Reef run ");
      final Button ok = (Button) GUITestUtil.find(w, Button.class).elementAt(0);
      // Enter is sent as a KEY_PRESSED event on the Ok button, on the event thread.
      EventQueue.invokeLater(() -> ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED,
          System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    });
    assertEquals("Reef run", new GetInput("Route name", frame).getResponse());
  }

  @Test(timeout = 30000)
  public void getIntInputClampsOutOfRangeEntry() {
    // An array, so that the lambda can set the flag.
    final boolean[] stayedOpen = {false};
    whenShown("Timeout", w -> {
      GUITestUtil.setText(w, 0, "15");
      // 15 lies above the range, as the expected result 10 shows. The first Done clamps the value
      // and leaves the dialog open, and the second Done accepts it.
      GUITestUtil.press(w, "Done");            // out of range: clamped, stays open
      try { Thread.sleep(500); } catch (InterruptedException e) {}
      stayedOpen[0] = w.isShowing();
      GUITestUtil.press(w, "Done");
    });
    assertEquals(10, new GetIntInput(frame, "Timeout", "seconds", 0, 10, 3).getValue());
    assertTrue(stayedOpen[0]);
  }

  @Test(timeout = 30000)
  public void listBoxReturnsSelectionAndCancelClearsIt() {
    // Runs the dialog twice, once answered OK and once Cancel.
    for (final String btn : new String[] {"OK", "Cancel"}) {
      whenShown("Routes", w -> {
        final List l = (List) GUITestUtil.find(w, List.class).elementAt(0);
        EventQueue.invokeLater(() -> {
          // In AWT, select alone fires no ItemEvent, so the event is dispatched by hand.
          l.select(1);
          l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, "b", ItemEvent.SELECTED));
        });
        try { Thread.sleep(300); } catch (InterruptedException e) {}
        GUITestUtil.press(w, btn);
      });
      String sel = new ShowListBox("Routes", new String[] {"a", "b", "c"}, 5, frame).getSelection();
      // Cancel gives an empty string, not null.
      assertEquals(btn.equals("OK") ? "b" : "", sel);
    }
  }

  @Test(timeout = 30000)
  public void countersShowTheirValues() {
    ShowCounters sc = new ShowCounters("Transfer", new String[] {"Waypoints", "Routes"}, new int[] {4, 4});
    sc.setValue(1, 7);
    sc.incrValue(0);
    sc.incrValue(0);
    assertTrue(sc.isShowing());
    // Two incrValue calls from 0 give 2; setValue gave the other counter 7.
    assertEquals(2, sc.values[0]);
    assertEquals(7, sc.values[1]);
  }

  @Test(timeout = 30000)
  public void errorAndMessageBoxesCloseOnOk() {
    GUITestUtil.answerLater("Error", "Ok");
    ErrDialog ed = new ErrDialog(frame, "File was not found: a long file name.wps");
    // The constructor returns only after the Ok press closed the dialog.
    assertFalse(ed.isShowing());
    GUITestUtil.answerLater("Status", "Ok");
    ShowMsgBox mb = new ShowMsgBox("Status", "Routes read: 3", frame, true);
    assertFalse(mb.isShowing());
    GUITestUtil.answerLater("Status", "Ok");
    assertFalse(new ShowMsgBox("Status", "\n", frame, true).isShowing());   // blank message
  }

  @Test
  public void extendedNameKeepsNamesWithoutDotOrTilde() throws Exception {
    assertEquals("Makefile", MSDosFilename.getExtendedName("Makefile"));
    File f = new File(java.nio.file.Files.createTempDirectory("dos").toFile(), "ROUTES");
    f.createNewFile();
    // An existing file with no dot or tilde in its name comes back as the same full path.
    assertEquals(f.getPath(), MSDosFilename.getExtendedName(f.getPath()));
  }
}
