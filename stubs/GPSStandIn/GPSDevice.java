package GPSStandIn;

/**
 * Stand-in for a GPS device on a serial port: runs a device stand-in on a serial device path
 * (one end of a pseudo-terminal pair, see stubs/gps-device) until stopped.
 * <P> Usage: java GPSStandIn.GPSDevice MODE DEVICEPATH FILE
 * <br> MODE garmin runs GarminDevice, MODE nmea runs NMEADevice, each with the data of FILE,
 * a .wps waypoints file.
 */
public class GPSDevice {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: GPSDevice garmin|nmea DEVICEPATH FILE.wps");
            System.exit(1);
        }
        Runnable device;
        if (args[0].equals("garmin"))
            device = new GarminDevice(args[1], args[2]);
        else if (args[0].equals("nmea"))
            device = (Runnable)Class.forName("GPSStandIn.NMEADevice")
                    .getConstructor(new Class[] {String.class, String.class})
                    .newInstance(new Object[] {args[1], args[2]});
        else
            throw new IllegalArgumentException("Unknown mode "+args[0]+", use garmin or nmea");
        device.run();
    }
}
