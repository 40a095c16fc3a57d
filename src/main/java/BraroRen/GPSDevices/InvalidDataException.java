/*
 * Checked exception that the GPSInterface checkWpts and checkRoute methods declare for data they
 * reject.
 */
package BraroRen.GPSDevices;

public class InvalidDataException extends Exception
{
    public InvalidDataException(String message) { super(message); }
}
