package BraroRen.GPSDevices;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GPSDeviceCommunicator$2 extends WindowAdapter {
    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$2(GPSDeviceCommunicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Closing the window runs exitProgram on the communicator.
     */
    public void windowClosing(WindowEvent we) {
        communicator.exitProgram();  // exit Communicator
    }
}
