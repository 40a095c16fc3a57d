package BraroRen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MagVariationTest {

  /** As MagVariation's start prints it: a new position looks its variation up in the table. */
  @Test
  public void positionTakesTheVariationOfItsArea() throws Exception {
    assertEquals(-10.0, new Position(5, 0.0, "S", 150, 0.0, "W").getVariation(), 0);
    // the first area spans 10N to 0N but only the 10W meridian, so 9W lies in none
    assertEquals(-0.0001, new Position(9, 0.0, "N", 9, 0.0, "W").getVariation(), 0);
    assertEquals(-0.0001, new Position(50, 0.0, "N", 30, 0.0, "E").getVariation(), 0);
  }
}
