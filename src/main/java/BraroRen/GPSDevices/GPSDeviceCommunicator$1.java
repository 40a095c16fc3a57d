package BraroRen.GPSDevices;

import BraroRen.Position;
import BraroRen.Positions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPSDeviceCommunicator$1 implements ActionListener {
    private final GPSDeviceCommunicator communicator;

    GPSDeviceCommunicator$1(GPSDeviceCommunicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Sets each position's route to its own name for every entry in the active window's list; an
     * empty list changes nothing.
     */
    public void actionPerformed(ActionEvent ae)
    {
        Positions wkPos = communicator.activeWindow.getPositions();
        for(int i=0; i < wkPos.size(); i++)
        {
            Position p = (Position) wkPos.get(i);
            p.setRoute(p.getName());  // use the waypoint's name as its route
        }
    }
}
