package BraroRen.GPSDevices;

import BraroRen.Positions;

class GPSDeviceCommunicator$10 extends GPSDeviceCommunicator.RunGPSJob {
    private final Positions wkPos;
    private final GPSDeviceCommunicator communicator;

    /**
     * Writes wkPos as route rtNm. doingUpLoad is set and menu state saved for the whole transfer,
     * and both are restored even when the upload throws, since the catch only logs.
     */
    public void run() {
        communicator.doingUpLoad = true;
        communicator.saveGPSMI();
        try {
            communicator.appendLogNL("Starting write of route " + communicator.rtNm + " ...");
            communicator.gpsIF.upLoadRte(communicator, wkPos, communicator.rtNm);
            communicator.appendLogNL("End of write of route " + communicator.rtNm + ".");
        } catch(Exception ex) {
            System.err.println("upLoadRte returned ex: " + ex);
            communicator.theLog.append("Error writing route " + communicator.rtNm + "\n");
        }
        communicator.restoreGPSMI();
        communicator.doingUpLoad = false;
    }

    GPSDeviceCommunicator$10(GPSDeviceCommunicator communicator, final Positions wkPos) {
        communicator.super();
        this.communicator = communicator;
        this.wkPos = wkPos;
    }
}
