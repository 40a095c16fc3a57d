package BraroRen.GPSDevices;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: a socat pseudo-terminal pair in a temp dir, <dir>/COM1 for the program and
 * <dir>/device for a GPS stand-in from stubs/GPSStandIn, which runs on a thread in this JVM.
 * While it runs, the system property SerialComm.COM1 maps the program's port COM1 to <dir>/COM1.
 * Mode "garmin" runs GPSStandIn.GarminDevice, mode "nmea" GPSStandIn.NMEADevice, and any other
 * mode no device at all (nothing answers). Call stop() when done.
 */
public class StandInPort {
  public final File dir;
  /** The running GarminDevice or NMEADevice, for tests to see what it kept; null without one. */
  public final Runnable device;
  private final Process socat;
  private final Thread thread;

  private StandInPort(File dir, Process socat, Runnable device) {
    this.dir = dir;
    this.socat = socat;
    this.device = device;
    thread = device == null ? null : new Thread(device, "GPS stand-in");
    if (thread != null) {
      thread.setDaemon(true);
      thread.start();
    }
  }

  public static StandInPort start(String mode, String wpsFile) throws Exception {
    File dir = Files.createTempDirectory("gps").toFile();
    File com = new File(dir, "COM1");
    File dev = new File(dir, "device");
    Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + com,
        "pty,raw,echo=0,link=" + dev).redirectErrorStream(true)
        .redirectOutput(new File(dir, "socat.log")).start();
    for (int i = 0; i < 100 && !(com.exists() && dev.exists()); i++) Thread.sleep(50);
    if (!(com.exists() && dev.exists())) {
      socat.destroy();
      throw new IllegalStateException("socat made no pty pair in " + dir);
    }
    Runnable device = null;
    try {
      if (mode.equals("garmin")) {
        device = new GPSStandIn.GarminDevice(dev.getPath(), wpsFile);
      } else if (mode.equals("nmea")) {
        device = new GPSStandIn.NMEADevice(dev.getPath(), wpsFile);
      }
    } catch (Exception ex) {
      socat.destroy();
      throw ex;
    }
    System.setProperty("SerialComm.COM1", com.getPath());
    return new StandInPort(dir, socat, device);
  }

  /** Ends the device and socat and clears SerialComm.COM1. */
  public void stop() throws Exception {
    if (device != null) {
      device.getClass().getMethod("stop").invoke(device);
      thread.join(5000);
    }
    socat.destroy();
    socat.waitFor();
    System.clearProperty("SerialComm.COM1");
    new File(dir, "socat.log").delete();
    dir.delete();
  }
}
