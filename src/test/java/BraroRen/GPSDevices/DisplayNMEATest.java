package BraroRen.GPSDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import BraroRen.GUITestUtil;
import org.junit.After;
import org.junit.Test;

public class DisplayNMEATest {

  StandInPort port;

  @After public void tearDown() throws Exception {
    GUITestUtil.closeAll();
    if (port != null) port.stop();
  }

  /** GPS|Display NMEA input...: the unit's sentences fill the position fields. */
  @Test(timeout = 60000)
  public void showsThePositionTheUnitReports() throws Exception {
    port = StandInPort.start("nmea", "src/test/resources/sample.wps");
    DisplayNMEA dn = new DisplayNMEA("COM1", "4800");
    for (int i = 0; i < 12 && dn.toDA.getText().length() == 0; i++) {
      String rec = dn.getNextRecord();
      if (rec != null) dn.displayRecord(rec);
    }
    dn.closeGPS();
    assertTrue(dn.ta.getText().startsWith("$GP"));
    assertTrue(dn.latit.getText(), dn.latit.getText().matches(".*\\d.*[NS].*"));
    assertTrue(dn.longit.getText(), dn.longit.getText().matches(".*\\d.*[EW].*"));
    assertTrue(dn.toDA.getText().length() > 0);
  }

  @Test(timeout = 60000, expected = SerialCommException.class)
  public void refusesAPortWithNoNMEA() throws Exception {
    port = StandInPort.start("none", null);
    new DisplayNMEA("COM1", "4800");
  }
}
