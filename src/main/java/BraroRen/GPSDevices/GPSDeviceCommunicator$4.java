package BraroRen.GPSDevices;

class GPSDeviceCommunicator$4 extends GPSDeviceCommunicator.RunGPSJob {
    private final DisplayNMEA dn;
    private final GPSDeviceCommunicator communicator;

    /**
     * Polls NMEA records until dn.displaying turns false. Any exception ends the loop, but the GPS
     * is still closed and menu state restored.
     */
    public void run() {
        communicator.saveGPSMI();
        try {
            while(dn.displaying) // until button is pushed again
            {
                String rec = dn.getNextRecord();
                // A short pause keeps this loop from hogging the CPU; a null record is skipped.
                try{Thread.sleep(30);} // Give others a chance
                catch(Exception ex){}
                if(rec != null) dn.displayRecord(rec);
            }
        } catch(Exception ex)
        { System.err.println("Error in displayRecord: "+ex.getMessage());}
        dn.closeGPS();
        communicator.restoreGPSMI();
    }

    GPSDeviceCommunicator$4(GPSDeviceCommunicator communicator, final DisplayNMEA dn) {
        communicator.super();
        this.communicator = communicator;
        this.dn = dn;
    }
}
