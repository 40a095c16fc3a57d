package BraroRen.GPSDevices;

/** Error conditions when talking to the GPS over the serial port.
 */
public class SerialCommException extends Exception {
	/**
	 * Carries only a message; no underlying cause is chained.
	 */
	public SerialCommException ( String msg) {
		super( msg);
	}
}
