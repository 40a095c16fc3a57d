package BraroRen.GPSDevices;

class GPSDeviceCommunicator$6 extends GPSDeviceCommunicator.RunGPSJob {
    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$6(GPSDeviceCommunicator communicator) {
        communicator.super();
        this.communicator = communicator;
    }

    /**
     * Downloads the routes. Menu state is restored on both the success and the error path.
     */
    public void run() {
        communicator.saveGPSMI();
        communicator.theLog.append("Reading routes ...\n");
        try{
            communicator.gpsRtes = communicator.gpsIF.downLoadRtes(communicator);
            // A null table is logged as 0 routes, with no display hint.
            communicator.appendLogNL("Read "+
                 (communicator.gpsRtes==null? "0" : communicator.gpsRtes.size()+"") + " routes. "+
                       (communicator.gpsRtes==null? "" : "Use GPS|Display Routes... to display one."));
            communicator.restoreGPSMI();
            // Write and display items are enabled only when a route table came back.
            if(communicator.gpsRtes != null) // can write routes back if available
            {
                communicator.upLoadRteMI.setEnabled(true);
                communicator.displayRteMI.setEnabled(true);
                communicator.enableGPSWriteable(2, true);
            }
        } catch(Exception ex) {
            System.err.println("DownLoadRtes returned ex: " + ex);
            communicator.theLog.append("Error reading the routes\n");
            communicator.restoreGPSMI();
        }
    }
}
