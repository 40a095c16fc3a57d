package BraroRen.GPSDevices;

import BraroRen.ShowPositions;
import BraroRen.WPFileRecs;

class GPSDeviceCommunicator$5 extends GPSDeviceCommunicator.RunGPSJob {
    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$5(GPSDeviceCommunicator communicator) {
        communicator.super();
        this.communicator = communicator;
    }

    /**
     * Downloads the waypoints, marks them as not writeable back to the GPS and shows them in a
     * locked window.
     */
    public void run() {
        communicator.saveGPSMI();
        try{
            communicator.theLog.append("Reading waypoints from GPS...\n");
            communicator.gpsWpts = communicator.gpsIF.downLoadWpts(communicator);
            communicator.gpsWpts.writeableToGPS = false;
        }
        catch(Exception ex)
        { System.err.println("DownLoadWpts returned ex: " + ex);
           ex.printStackTrace();
        }
        // Menu state is restored before the empty check, so an empty or failed read still brings
        // the menus back.
        communicator.restoreGPSMI();
        if(communicator.gpsWpts == null || communicator.gpsWpts.size() == 0)
        {
            communicator.appendLogNL("No waypoints returned from GPS?");
            return;
        }
        communicator.appendLogNL("Read " + communicator.gpsWpts.size() + " waypoints from GPS");
        // The window is built and registered while holding the communicator's lock.
        synchronized(communicator)
        {
            communicator.showWPPos = new ShowPositions(communicator.loginRec, communicator, true);
            communicator.showWPPos.setColor(communicator.GPS_WPTS_COLOR);
            communicator.showWPPos.setIcon(communicator.getImage("GPSWptsIcon.jpg"));
            communicator.showWPPos.showList(communicator.gpsWpts.description, communicator.gpsWpts);
            communicator.showWPPos.setSaveButton(true);
            communicator.showWPPos.setLock(true);
            communicator.showWPPos.setReasonForLock("\nUsed to check before writing to GPS");
            communicator.addOpenWindow(communicator.showWPPos, communicator.gpsWpts, new WPFileRecs());
        }
        // These items are enabled only after a non-empty read.
        communicator.upLoadWptsMI.setEnabled(true);
        communicator.enableGPSWriteable(1, true);
        communicator.displayWptsMI.setEnabled(true);
        communicator.saveAsMI.setEnabled(true);
    }
}
