package BraroRen.GPSDevices;

import BraroRen.Position;

/**
 * Holds a position together with the line number it was given.
 */
class GPSDeviceCommunicator$1$SavePositions {
    Position pos;

    int lineNbr;

    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$1$SavePositions(GPSDeviceCommunicator communicator, Position p, int ln) {
        this.communicator = communicator;
        pos = p;
        lineNbr = ln;
    }
}
