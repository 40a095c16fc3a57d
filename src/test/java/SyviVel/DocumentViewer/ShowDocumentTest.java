/*
 * Opens the help page in a ShowDocument window and checks that its text area shows the page as
 * plain text. It checks that a missing file throws FileNotFoundException, and traces how toText
 * turns HTML into text.
 */
package SyviVel.DocumentViewer;

import static org.junit.Assert.*;

import BraroRen.GUITestUtil;

import java.io.FileNotFoundException;

import org.junit.After;
import org.junit.Test;

/** Help|Help Topics: new ShowDocument("GPSCommunicator.html"), run from app/. */
public class ShowDocumentTest {

  @After
  public void tearDown() { GUITestUtil.closeAll(); }

  @Test(timeout = 20000)
  public void showsTheHelpPageText() throws Exception {
    // The path is relative to the working directory, so the test must run from the directory that
    // holds app/.
    ShowDocument sd = new ShowDocument("app/GPSCommunicator.html");
    assertTrue(sd.isShowing());
    String text = sd.ta.getText();
    assertTrue(text.contains("Set Save filename..."));
    assertTrue(text.contains("Help Topics shows this page."));
    // No '<' left means that every tag was removed, not shown.
    assertFalse(text.contains("<"));
  }

  @Test(timeout = 20000, expected = FileNotFoundException.class)
  public void missingFileThrows() throws Exception {
    new ShowDocument("app/NoSuchHelp.html");
  }

  @Test
  public void tagsGoAndLinesBreak() {
    // Worked: the h1 gives "Help" plus a blank line, "&amp;" becomes "&", the newline and indent
    // collapse to one space, and each li starts "- " on its own line.
    assertEquals("Help\n\nA & B more\n\n- one\n- two",
        ShowDocument.toText("<h1>Help</h1><P class=x>A &amp; B\n   more</p><ul><li>one<li>two</ul>"));
  }
}
