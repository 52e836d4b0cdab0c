/*
 * Stand-in for a shared Integer helper, a library that cannot be had; only the member that the
 * help application calls.
 */
package oracle.bali.share.util;

public class IntegerUtils
{
  /**
   * Returns the (shared, where possible) Integer for an int.
   */
  public static Integer getInteger(int value)
  {
    return Integer.valueOf(value);
  }
}
