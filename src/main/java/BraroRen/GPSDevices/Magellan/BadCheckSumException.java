/*
 * Checked exception that ckInputPacket throws when a received packet's checksum does not match.
 */
package BraroRen.GPSDevices.Magellan;

class BadCheckSumException extends Exception {
	BadCheckSumException(String s) {
		super(s);
		}
}
