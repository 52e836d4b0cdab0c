package oracle.help.web.navigator;

import java.util.List;
import java.util.Map;

import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.data.BookBean;
import oracle.help.web.data.NavigatorSetBean;

/**
 * Creates and holds the navigator sets of one locale's configuration, one set per book.
 */
public interface NavigatorManager
{
  /**
   * Creates the navigator sets for the books of the configuration's library.
   *
   * @param configuration the configuration whose books get navigators
   * @param navAliases maps navigator class names used in the books to the web navigators'
   */
  public void init(PerLocaleConfiguration configuration, Map navAliases);

  /**
   * @return the NavigatorSetBeans, in the order of the books
   */
  public List getNavigatorSets();

  /**
   * @return the set with the id, or null for a null or unknown id
   */
  public NavigatorSetBean getNavigatorSetById(String id);

  /**
   * DefaultNavigatorManager returns the set whose id is the book's id, or null.
   */
  public NavigatorSetBean getNavigatorSetForBook(BookBean book);

  /**
   * @return the index of the view-topic navigator in the set
   */
  public int getViewTopicNavigatorIndex(NavigatorSetBean navSet);
}
