package BraroRen.GPSDevices;

import BraroRen.Positions;
import BraroRen.ShowPositions;
import BraroRen.WayPointsInterface;

/**
 * GPSInterface2 interface.  This is what must be implemented by any class
 *                          that wants to write records to any or multiple GPSs.
 *                          This interface provides the send/return mechanism
 */

public interface GPSInterface2 extends WayPointsInterface
{
  /**
   * writeWayPoints - Write Way Points to all open GPS devices
   */
   public void writeWayPoints(Positions wpData);

  /**
   * writeARoute - Write a route to all open GPS devices
   */
   public void writeARoute(Positions wpData);

  /**
   * addGPSWriteableListener - add a listener for each window that when selected,
   *              their data can be written to a GPS device.
   */
   public void addGPSWriteableListener( ShowPositions wtListener);

  /**
   * removeGPSWriteableListener - remove a listener that no longer is open
   */
   public void removeGPSWriteableListener( ShowPositions wtListener);

}
