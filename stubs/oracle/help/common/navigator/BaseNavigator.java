/*
 * Stand-in for the help library's navigator type, a library that cannot be had; only the member
 * through which a navigator is handed the views it shows.
 */
package oracle.help.common.navigator;

import oracle.help.common.View;

public interface BaseNavigator
{
  /**
   * Hands the navigator one more view of its type.
   */
  public void addView(View view);
}
