package BraroRen.GPSDevices;

import static org.junit.Assert.assertTrue;

import BraroRen.GUITestUtil;
import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helper: starts GPSDeviceCommunicator and chooses its menu items and list dialogs as a user does. */
public class CommunicatorDriver {

  /** Starts the program as main does, with a .ini in the working folder that it reads at start. */
  public static GPSDeviceCommunicator start(String... args) throws Exception {
    File ini = new File("GPSDeviceCommunicator.ini");
    byte[] old = ini.exists() ? Files.readAllBytes(ini.toPath()) : null;
    if (old == null) ini.deleteOnExit();
    Files.write(ini.toPath(), "Owner=Tester\nAllowUpLoad=YES\nShowMsgsOnLog=YES\n".getBytes());
    try {
      return new GPSDeviceCommunicator(args);
    } finally {
      if (old == null) ini.delete(); else Files.write(ini.toPath(), old);
    }
  }

  /** Chooses a menu item as a user does: only when it is enabled, on the event thread. */
  public static void fire(final MenuItem mi) throws Exception {
    assertTrue(mi.getLabel() + " is disabled", mi.isEnabled());
    EventQueue.invokeAndWait(() -> mi.dispatchEvent(
        new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand())));
  }

  /** Checks or unchecks a checkbox menu item as a user does, on the event thread. */
  public static void check(final CheckboxMenuItem mi, final boolean on) throws Exception {
    EventQueue.invokeAndWait(() -> {
      mi.setState(on);
      mi.dispatchEvent(new ItemEvent(mi, ItemEvent.ITEM_STATE_CHANGED, mi.getLabel(),
          on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    });
  }

  public static void waitFor(String what, BooleanSupplier ok) throws Exception {
    for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(what, ok.getAsBoolean());
  }

  public static void waitLog(final GPSDeviceCommunicator gdc, String text) throws Exception {
    waitFor("log shows " + text, () -> gdc.theLog.getText().contains(text));
  }

  /** Answers the list dialog titled title by picking the item starting with item. */
  public static void chooseLater(final String title, final String item) {
    Thread t = new Thread(() -> {
      Window w = GUITestUtil.waitForWindow(title, 20000);
      if (w == null) return;
      final List l = (List) GUITestUtil.find(w, List.class).elementAt(0);
      EventQueue.invokeLater(() -> {
        for (int i = 0; i < l.getItemCount(); i++) if (l.getItem(i).startsWith(item)) l.select(i);
        l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, l.getSelectedItem(), ItemEvent.SELECTED));
      });
      GUITestUtil.press(w, "OK");
    });
    t.setDaemon(true);
    t.start();
  }

  /** Types text into the first field of the dialog titled title and presses button, in the background. */
  public static void typeLater(final String title, final String text, final String button) {
    Thread t = new Thread(() -> {
      Window w = GUITestUtil.waitForWindow(title, 20000);
      if (w == null) return;
      GUITestUtil.setText(w, 0, text);
      GUITestUtil.press(w, button);
    });
    t.setDaemon(true);
    t.start();
  }
}
