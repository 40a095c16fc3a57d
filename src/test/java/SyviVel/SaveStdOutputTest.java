/*
 * Replaces System.out and System.err with one PrintStream over a byte buffer. This lets the tests
 * see what SaveStdOutput copies to its log file and what still reaches the console. start is
 * expected to send both streams to the log as well, and stop to put the replaced streams back.
 * tearDown stops saving and restores the real streams even when a test fails.
 */
package SyviVel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Options|Save console to file and -WrtCons: SaveStdOutput.start/stop. */
public class SaveStdOutputTest {

  /**
   * A new folder for each test, deleted afterward.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  PrintStream realOut = System.out, realErr = System.err;
  ByteArrayOutputStream shown = new ByteArrayOutputStream();
  /**
   * Autoflush is on, so each println reaches shown at once.
   */
  PrintStream console = new PrintStream(shown, true);
  File log;

  @Before
  public void setUp() {
    System.setOut(console);
    System.setErr(console);
    // The log file does not exist yet; start is expected to create it.
    log = new File(tmp.getRoot(), "GPSDeviceCommunicator.log");
  }

  @After
  public void tearDown() {
    // Stops first, so the streams it puts back are the test's console streams, and only then
    // restores the real ones.
    SaveStdOutput.stop();
    System.setOut(realOut);
    System.setErr(realErr);
  }

  String logText() throws Exception { return new String(Files.readAllBytes(log.toPath())); }

  @Test
  public void savesOutAndErrUntilStop() throws Exception {
    SaveStdOutput.start(log.getPath());
    System.out.println("to out");
    System.err.println("to err");
    SaveStdOutput.stop();
    System.out.println("after stop");

    // The same objects after stop, not copies.
    assertSame(console, System.out);
    assertSame(console, System.err);
    assertTrue(logText().contains("to out"));
    assertTrue(logText().contains("to err"));
    // The file is read after stop, so output written after stop must be missing from it.
    assertFalse(logText().contains("after stop"));
    assertTrue(shown.toString().contains("to out"));     // still on the console too
  }

  @Test
  public void startingAgainAddsToTheFile() throws Exception {
    SaveStdOutput.start(log.getPath());
    System.out.println("first");
    SaveStdOutput.stop();
    SaveStdOutput.start(log.getPath());
    System.out.println("second");
    SaveStdOutput.stop();

    // Starting again adds to the file instead of replacing it, so both lines are found.
    assertTrue(logText().contains("first"));
    assertTrue(logText().contains("second"));
  }

  @Test
  public void stopWhenNotSavingLeavesTheConsole() {
    SaveStdOutput.stop();             // Exit does this without -WrtCons
    assertSame(console, System.out);
    assertSame(console, System.err);
  }

  @Test
  public void unwritableFileThrowsAndLeavesTheConsole() {
    try {
      // The parent folders do not exist, so the file cannot be opened. Any Exception counts as the
      // expected failure.
      SaveStdOutput.start(new File(tmp.getRoot(), "no/such/dir.log").getPath());
      fail("no exception");
    } catch (Exception e) {}
    // A failed start must leave System.out as it was.
    assertSame(console, System.out);
  }
}
