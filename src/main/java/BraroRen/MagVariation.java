/*
 * Stores a fixed table of rectangular latitude/longitude regions, each with one magnetic variation
 * value, and looks up the variation for a position. Each constructor call maps its north-west and
 * south-east corners onto a grid where x is 90 minus north latitude or 90 plus south latitude, and
 * y is 180 minus west longitude or 180 plus east longitude, then builds a Rectangle from them.
 * getVariation maps a position the same way and returns the value of the first rectangle in table
 * order that contains it.
 */
package BraroRen;

import java.awt.Point;
import java.awt.Rectangle;

/** magnetic variation table
 */
public class MagVariation 
{
  Rectangle rect;
  double    variation;
  
  public MagVariation(Position NorthWest, Position SouthEast, double var)
  {
    variation = var;
    
    double xNW = NorthWest.decDegLat();
    if (NorthWest.directionNorth()) xNW = 90-xNW; else xNW = 90+xNW;
    double xSE = SouthEast.decDegLat();
    if (SouthEast.directionNorth()) xSE = 90-xSE; else xSE = 90+xSE;
    // Width comes from the latitude axis, which grows southward, so the south-east corner must lie
    // south of the north-west one for a positive width.
    double width = xSE - xNW;

    double yNW = NorthWest.decDegLong();
    if (NorthWest.directionWest()) yNW = 180-yNW; else yNW = 180+yNW;
    double ySE = SouthEast.decDegLong();
    if (SouthEast.directionWest()) ySE = 180-ySE; else ySE = 180+ySE;

    // Each coordinate is truncated to an int after mapping; for example 10N 100W to 10S 80W gives
    // a 20 by 20 rectangle at (80, 80).
    rect = new Rectangle((int)xNW, (int)yNW, (int)width, (int)(ySE - yNW));
  }
  
  private static Point getPoint(Position P)
  {
    // Here the degrees are truncated before mapping, so 9.7N becomes x = 81.
    int x = (int)P.decDegLat();
    if (P.directionNorth()) x = 90-x; else x = 90+x;
    
    int y = (int)P.decDegLong();
    if (P.directionWest()) y = 180-y; else y = 180+y;
    
    return new Point(x, y);
  }

  static MagVariation[] mvTab =
  {
    new MagVariation(new Position(10, "N", 10, "W"), new Position(0, "N", 10, "W"), -10.0),
    new MagVariation(new Position(10, "N", 100, "W"), new Position(10, "S", 80, "W"), -5.0),
    new MagVariation(new Position(0, "N", 160, "W"), new Position(20, "S", 80, "W"), -10.0),
    new MagVariation(new Position(20, "S", 180, "W"), new Position(40, "S", 160, "W"), -15.0),
    new MagVariation(new Position(10, "S", 180, "W"), new Position(20, "N", 160, "W"), -12.0),
  };
  
  static double getVariation(Position pos)
  {
    Point pt = getPoint(pos);
    // Entries are tested in table order and the first containing rectangle wins, so overlapping
    // regions resolve to the earlier entry.
    for (int ix=0; ix<mvTab.length; ix++)
    {
      if (mvTab[ix].rect.contains(pt)) return mvTab[ix].variation;
    }
    // -0.0001 is returned when no table rectangle contains the point.
    return -0.0001;
  }
  
  public static void main(String v[])
  { try
    {
      Position pos = new Position(9, 0.0, "N", 9, 0.0, "W");
      
      double var = pos.getVariation();

      System.out.println("var is "+var);
    }
    catch(Exception e)
    { e.printStackTrace();
    }
  }
}
