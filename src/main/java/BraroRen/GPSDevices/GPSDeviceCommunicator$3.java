package BraroRen.GPSDevices;

class GPSDeviceCommunicator$3 extends GPSDeviceCommunicator.RunGPSJob {
    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$3(GPSDeviceCommunicator communicator) {
        communicator.super();
        this.communicator = communicator;
    }

    /**
     * Reads the file as a GPS job; menu state is not saved here.
     */
    public void run() {
           communicator.readWPSFile();
    }
}
