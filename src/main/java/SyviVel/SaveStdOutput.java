package SyviVel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copy what is printed on System.out and System.err into a file.
 *
 * From start() until stop() the console still shows the output and the file gets
 * a copy of it. The file is added to, so a later start() keeps what is there.
 */

public class SaveStdOutput extends OutputStream {

  static PrintStream origOut = null;     // the console streams while saving
  static PrintStream origErr = null;
  static FileOutputStream logFile = null;

  OutputStream console;
  OutputStream file;

  SaveStdOutput(OutputStream console, OutputStream file) {
    this.console = console;
    this.file = file;
  }

  public static void start(String fileName) throws Exception
  {
    // Opened first, so a file that can't be written leaves the console alone.
    logFile = new FileOutputStream(fileName, true);
    origOut = System.out;
    origErr = System.err;
    System.setOut(new PrintStream(new SaveStdOutput(origOut, logFile), true));
    System.setErr(new PrintStream(new SaveStdOutput(origErr, logFile), true));
  }

  /**
   * Put back the console streams and close the file. Does nothing if not saving,
   * as Exit calls it either way.
   */
  public static void stop()
  {
    if (logFile == null)
      return;
    System.setOut(origOut);
    System.setErr(origErr);
    try {
      logFile.close();
    } catch (IOException e) {e.printStackTrace();}
    logFile = null;
  }

  // each byte goes to the console and to the file
  public void write(int b) throws IOException {
    console.write(b);
    file.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    console.write(b, off, len);
    file.write(b, off, len);
  }

  public void flush() throws IOException {
    console.flush();
  }
}
