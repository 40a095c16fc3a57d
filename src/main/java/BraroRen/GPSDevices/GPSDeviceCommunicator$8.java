package BraroRen.GPSDevices;

import BraroRen.Positions;

class GPSDeviceCommunicator$8 extends GPSDeviceCommunicator.RunGPSJob {
    private final Positions wkPos;
    private final GPSDeviceCommunicator communicator;

    /**
     * Writes wkPos to the GPS track log, with doingUpLoad set and menu state saved for the
     * transfer.
     */
    public void run() {
        communicator.saveGPSMI();
        communicator.doingUpLoad = true;
        try
        {
           communicator.appendLogNL("Starting write of " + wkPos.size() + " waypoints to tracklog");
           // Track log writes get four times the normal timeout, e.g. 4000 ms when timeOutms is
           // 1000; it is reset on both success and failure.
           communicator.gpsIF.setTimeOut(communicator.timeOutms*4);
           communicator.gpsIF.writeTrackLog(communicator, wkPos);
           communicator.gpsIF.setTimeOut(communicator.timeOutms);
           communicator.appendLogNL("Write of tracklog completed");
        } catch(Exception ex)
        {
            communicator.gpsIF.setTimeOut(communicator.timeOutms);
            System.err.println("upLoadWpts returned ex: " + ex);
            communicator.theLog.append("Error writing tracklog - Check valid data\n");
        }
        communicator.restoreGPSMI();
        communicator.doingUpLoad = false;
    }

    GPSDeviceCommunicator$8(GPSDeviceCommunicator communicator, final Positions wkPos) {
        communicator.super();
        this.communicator = communicator;
        this.wkPos = wkPos;
    }
}
