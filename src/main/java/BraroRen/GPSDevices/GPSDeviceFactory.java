/*
 * Maps a device type name to a new GPSInterface implementation, matching case-insensitively. An
 * unrecognised name shows a message box, logs to stderr and returns null.
 */
package BraroRen.GPSDevices;

import SyviVel.ShowMsgBox;

import BraroRen.GPSDevices.Garmin.GarminGPSInterface;
import BraroRen.GPSDevices.Magellan.MagellanGPSInterface;
import BraroRen.GPSDevices.Micrologic.MicrologicGPSInterface;

import java.awt.Frame;

/**
 *  Factory routine to create the correct GPSInterface instance
 */
public class GPSDeviceFactory extends Object
{
    static String[] supportedGPSs = {"Garmin","Micrologic"};

    public static GPSInterface getDeviceIF(String gpsType)
    {
        // Matching ignores case, so "garmin" also selects the Garmin interface.
        if(gpsType.equalsIgnoreCase("Garmin"))
            return new GarminGPSInterface();
        else
        if(gpsType.equalsIgnoreCase("Magellan"))
            return new MagellanGPSInterface();
        else
        if(gpsType.equalsIgnoreCase("Micrologic"))
            return new MicrologicGPSInterface();
        else
        {
            new ShowMsgBox("GPS Device status","Unknown/unsupported GPS Device " +
                           gpsType, new Frame(), false);
            System.err.println("GPSDeviceFactory: Unknown type: "+gpsType);
            // Callers must check for null before using the result.
            return null;
        }
    }

    public static String[] getSupportedGPSs()
    {
        // Returns the shared static array, so any change a caller makes to it persists for later
        // calls.
        return supportedGPSs;
    }
}
