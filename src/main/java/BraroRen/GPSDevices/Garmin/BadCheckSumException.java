package BraroRen.GPSDevices.Garmin;

/**
 Data integrity check failed when reading records from Garmin receiver.
 **/ 
class BadCheckSumException extends Exception {
	
	/**
	 * It is package-private, so only the Garmin package can throw it.
	 */
	BadCheckSumException ( String msg) 
	{ super( msg); }
}
