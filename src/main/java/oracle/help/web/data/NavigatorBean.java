package oracle.help.web.data;

import oracle.help.web.navigator.OHWNavigator;

/**
 * A navigator of a navigator set; its id is its index in the set.
 */
public class NavigatorBean
{
  private final int          _id;
  private final String       _label;
  private final OHWNavigator _navigator;

  /**
   * id must equal the navigator's position in its set's list; links carry it as navId.
   */
  public NavigatorBean(int id, String label, OHWNavigator navigator)
  {
    _id        = id;
    _label     = label;
    _navigator = navigator;
  }

  public int getId()
  {
    return _id;
  }

  public String getLabel()
  {
    return _label;
  }

  public OHWNavigator getRealNavigator()
  {
    return _navigator;
  }
}
