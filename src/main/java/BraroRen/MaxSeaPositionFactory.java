/*
 * Supplies PositionFactory callers with MaxSea_Position objects built from records.
 */
package BraroRen;

public class MaxSeaPositionFactory extends PositionFactory
{
  public Position newPosition(String rec)
  throws BadPositionException
  {
    return new MaxSea_Position(rec);
  }
}
