package BraroRen.GPSDevices;

/** Thrown when a transfer with the GPS is aborted.
 */
public class TransferAbortedException extends Exception {
	/**
	 * Carries only a message; no underlying cause is attached.
	 */
	public TransferAbortedException ( String msg) {
		super( msg);
	}
}
