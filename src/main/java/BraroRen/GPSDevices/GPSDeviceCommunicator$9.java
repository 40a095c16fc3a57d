package BraroRen.GPSDevices;

import BraroRen.Positions;

class GPSDeviceCommunicator$9 extends GPSDeviceCommunicator.RunGPSJob {
    private final Positions wkPos;
    private final GPSDeviceCommunicator communicator;

    /**
     * Uploads wkPos as waypoints. The flag and menu state are restored even after an exception,
     * which is only logged.
     */
    public void run() {
        communicator.saveGPSMI();
        communicator.doingUpLoad = true;
        try
        {
           communicator.appendLogNL("Starting write of " + wkPos.size() + " waypoints...");
           communicator.gpsIF.upLoadWpts(communicator, wkPos);
           communicator.appendLogNL("Write of waypoints completed");
        } catch(Exception ex) {
                    System.err.println("upLoadWpts returned ex: " + ex);
                    communicator.theLog.append("Error writing the Waypoints\n");
        }
        communicator.restoreGPSMI();
        communicator.doingUpLoad = false;
    }

    GPSDeviceCommunicator$9(GPSDeviceCommunicator communicator, final Positions wkPos) {
        communicator.super();
        this.communicator = communicator;
        this.wkPos = wkPos;
    }
}
