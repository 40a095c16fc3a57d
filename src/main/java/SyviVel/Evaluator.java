package SyviVel;

/** Evaluates an object to an int; subclasses override evaluate.
  */

abstract public class Evaluator {
  public boolean cancelled = false;

  /**
   * The default result is 0; subclasses return their own value.
   */
  public int evaluate(Object whatToEval) {
    return 0;
  }
}
