/*
 * Stand-in for the page framework's data object type, a library that cannot be had; only the
 * member that the help application implements.
 */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

public interface DataObject
{
  /**
   * Returns the value for the given key.
   */
  public Object selectValue(RenderingContext context, Object select);
}
