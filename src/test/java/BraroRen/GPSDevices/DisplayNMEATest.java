package BraroRen.GPSDevices;

import BraroRen.GUITestUtil;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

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

  /** Before a fix a receiver sends its sentences with the time field empty. */
  @Test(timeout = 60000)
  public void showsASentenceWithNoTime() throws Exception {
    port = StandInPort.start("nmea", "src/test/resources/sample.wps");
    DisplayNMEA dn = new DisplayNMEA("COM1", "4800");
    dn.displayRecord("$GPGGA,225444,4916.45,N,12311.12,W,1,08,1.0,0.0,M,0.0,M,,");
    dn.displayRecord("$GPGGA,,,,,,0,00,,,M,,M,,");
    assertEquals("0", dn.quality.getText());
    assertEquals("", dn.timehh.getText().trim());
    dn.closeGPS();
  }
}
