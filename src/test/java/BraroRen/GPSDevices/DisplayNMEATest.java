package BraroRen.GPSDevices;

import BraroRen.GUITestUtil;
import org.junit.After;
import org.junit.Test;

public class DisplayNMEATest {

  StandInPort port;

  @After public void tearDown() throws Exception {
    GUITestUtil.closeAll();
    if (port != null) port.stop();
  }

  /** The program's Display NMEA job is in GPSDeviceCommunicatorTest; here, a port that sends nothing. */
  @Test(timeout = 60000, expected = SerialCommException.class)
  public void refusesAPortWithNoNMEA() throws Exception {
    port = StandInPort.start("none", null);
    new DisplayNMEA("COM1", "4800");
  }
}
