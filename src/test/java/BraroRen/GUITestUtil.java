package BraroRen;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

/** Finds and answers the program's AWT windows in tests, as a user would. */
public class GUITestUtil {

  public static String titleOf(Window w) {
    if (w instanceof Dialog) return ((Dialog) w).getTitle();
    if (w instanceof Frame) return ((Frame) w).getTitle();
    return null;
  }

  /** The first showing window whose title contains text, waiting up to ms; null if none. */
  public static Window waitForWindow(String text, long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      for (Window w : Window.getWindows()) {
        String t = titleOf(w);
        if (w.isShowing() && t != null && t.contains(text)) return w;
      }
      try { Thread.sleep(50); } catch (InterruptedException e) { return null; }
    } while (System.currentTimeMillis() < end);
    return null;
  }

  /** Every component of a class under c, in layout order. */
  public static Vector find(Container c, Class cls) {
    Vector v = new Vector();
    for (Component k : c.getComponents()) {
      if (cls.isInstance(k)) v.add(k);
      if (k instanceof Container) v.addAll(find((Container) k, cls));
    }
    return v;
  }

  /**
   * Whether a thread is inside Dialog.show but not yet in its modal loop: a hide then finds no
   * loop to end, and the loop begun after it waits for ever.
   */
  static boolean midShow() {
    for (StackTraceElement[] s : Thread.getAllStackTraces().values())
      for (int i = 0; i < s.length; i++)
        if (s[i].getClassName().equals("java.awt.Dialog") && s[i].getMethodName().equals("show")) {
          if (i == 0 || !s[i - 1].getClassName().equals("java.awt.WaitDispatchSupport")) return true;
          break;
        }
    return false;
  }

  /** Presses the button whose label, trimmed, is label, on the event thread, once no dialog is mid-show. */
  public static void press(Container c, String label) {
    while (midShow()) Thread.yield();
    for (Object o : find(c, Button.class)) {
      final Button b = (Button) o;
      if (b.getLabel().trim().equals(label)) {
        EventQueue.invokeLater(() -> b.dispatchEvent(
            new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
        return;
      }
    }
    throw new IllegalStateException("no button " + label + " in " + c);
  }

  /** Sets the n-th text field or area of c. */
  public static void setText(Container c, int n, String text) {
    ((TextComponent) find(c, TextComponent.class).elementAt(n)).setText(text);
  }

  /** Waits in the background for a window titled with text, then presses label in it. */
  public static Thread answerLater(final String text, final String label) {
    Thread t = new Thread(() -> {
      Window w = waitForWindow(text, 20000);
      if (w != null) press(w, label);
    });
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** Disposes every window left open. */
  public static void closeAll() {
    for (Window w : Window.getWindows()) w.dispose();
  }
}
