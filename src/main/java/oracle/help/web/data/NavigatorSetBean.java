package oracle.help.web.data;

import java.util.List;

/**
 * The navigators of one book; the set's id is the book's id.
 */
public class NavigatorSetBean
{
  private final String _id;
  private final String _label;
  private final List   _navigators;

  /**
   * The list is kept as given. DefaultNavigatorManager relies on the view-topic navigator being
   * its last element.
   */
  public NavigatorSetBean(String id, String label, List navigators)
  {
    _id         = id;
    _label      = label;
    _navigators = navigators;
  }

  public String getId()
  {
    return _id;
  }

  public String getLabel()
  {
    return _label;
  }

  /**
   * Returns the NavigatorBeans, the view-topic navigator last.
   */
  public List getNavigators()
  {
    return _navigators;
  }
}
