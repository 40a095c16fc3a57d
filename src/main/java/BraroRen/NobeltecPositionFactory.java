/*
 * Supplies PositionFactory callers with Nobeltec_Position objects built from records.
 */
package BraroRen;

public class NobeltecPositionFactory extends PositionFactory
{
  public Position newPosition(String rec)
  throws BadPositionException
  {
    return new Nobeltec_Position(rec);
  }
}
