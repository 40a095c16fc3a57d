package BraroRen.GPSDevices;

import BraroRen.ShowPositions;
import BraroRen.WPFileRecs;

class GPSDeviceCommunicator$7 extends GPSDeviceCommunicator.RunGPSJob {
    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$7(GPSDeviceCommunicator communicator) {
        communicator.super();
        this.communicator = communicator;
    }

    /**
     * Reads the track log and shows it in a window with a save button; unlike the waypoint window,
     * this one is not locked.
     */
    public void run() {
        communicator.saveGPSMI();
        try{
            communicator.theLog.append("Reading track log ...\n");
            communicator.trackLog = communicator.gpsIF.readTrackLog(communicator);
            communicator.trackLog.writeableToGPS = false;
        }
        catch(Exception ex)
        { System.err.println("readTrackLog() returned ex: " + ex); }
        communicator.restoreGPSMI();
        // A null result stops here with only the console message.
        if(communicator.trackLog == null)
            return;
        // An empty track log still opens a window, unlike the waypoint read, which returns on size
        // 0.
        communicator.theLog.append("Read " + communicator.trackLog.size() + " waypoints from GPS\n");
        synchronized(communicator)
        {
            ShowPositions showPos = new ShowPositions(communicator.loginRec, communicator, true);
            showPos.setColor(communicator.GPS_WPTS_COLOR);
            showPos.setIcon(communicator.getImage("GPSWptsIcon.jpg"));
            showPos.showList(communicator.trackLog.description, communicator.trackLog);
            showPos.setSaveButton(true);
            communicator.writeTrackMI.setEnabled(true);   // Save Track back to GPS
            communicator.addOpenWindow(showPos, communicator.trackLog, new WPFileRecs());
        }
    }
}
