package oracle.help.web.navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.share.util.ClassLoaderUtils;
import oracle.help.common.View;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.data.BookBean;
import oracle.help.web.data.NavigatorBean;
import oracle.help.web.data.NavigatorSetBean;
import oracle.help.web.navigator.viewTopic.ViewTopicNavigator;

/**
 * Gives each book a navigator set: one navigator per navigator class named by the book's views
 * (views of one class share it), in the order of the views, then a view-topic navigator.
 */
public class DefaultNavigatorManager implements NavigatorManager
{
  /**
   * Empty until init runs; init replaces it with an unmodifiable list.
   */
  private List _navSets = Collections.EMPTY_LIST;
  private final Map _idToNavSet = new HashMap();

  public void init(PerLocaleConfiguration configuration, Map navAliases)
  {
    List navSets = new ArrayList();
    for (Iterator it = configuration.getLibrary().getBook().values().iterator();
         it.hasNext(); )
    {
      BookBean book = (BookBean) it.next();
      // navigator class name -> navigator, and the label of its first view
      Map navigators = new LinkedHashMap();
      Map labels = new HashMap();
      View[] views = book.getBook().getViews();
      for (int i = 0; i < views.length; i++)
      {
        String className = views[i].getType();
        // An unaliased name is loaded as it stands.
        if (navAliases != null && navAliases.containsKey(className))
          className = (String) navAliases.get(className);

        // Views of one class share one navigator, which receives every such view.
        OHWNavigator nav = (OHWNavigator) navigators.get(className);
        if (nav == null)
        {
          try
          {
            nav = (OHWNavigator) ClassLoaderUtils.loadClass(className).newInstance();
          }
          catch (Exception e)
          {
            // a view no navigator can show is left out
            configuration.getGlobalConfiguration().getLogger().errorUnexpectedException(e);
            // A failed class is not remembered, so a later view of the same class tries to load it
            // again and logs again.
            continue;
          }
          navigators.put(className, nav);
          // Only the first view of a class gives the label.
          labels.put(className, views[i].getLabel());
        }
        nav.addView(views[i]);
      }

      List navBeans = new ArrayList();
      for (Iterator navIt = navigators.entrySet().iterator(); navIt.hasNext(); )
      {
        Map.Entry entry = (Map.Entry) navIt.next();
        _addNavigator(navBeans, (OHWNavigator) entry.getValue(),
                      (String) labels.get(entry.getKey()), configuration);
      }
      // Added after every other navigator; getViewTopicNavigatorIndex depends on it being last.
      _addNavigator(navBeans, new ViewTopicNavigator(), null, configuration);

      NavigatorSetBean navSet = new NavigatorSetBean(book.getId(),
                                                     book.getBook().getTitle(),
                                                     navBeans);
      navSets.add(navSet);
      _idToNavSet.put(navSet.getId(), navSet);
    }
    _navSets = Collections.unmodifiableList(navSets);
  }

  public List getNavigatorSets()
  {
    return _navSets;
  }

  public NavigatorSetBean getNavigatorSetById(String id)
  {
    return (id == null) ? null : (NavigatorSetBean) _idToNavSet.get(id);
  }

  public NavigatorSetBean getNavigatorSetForBook(BookBean book)
  {
    return getNavigatorSetById(book.getId());
  }

  public int getViewTopicNavigatorIndex(NavigatorSetBean navSet)
  {
    // the view-topic navigator is always added last
    return navSet.getNavigators().size() - 1;
  }

  // Initializes the navigator and adds it, labelled by its view or else by its resources.
  private void _addNavigator(List navBeans, OHWNavigator nav, String label,
                             PerLocaleConfiguration configuration)
  {
    nav.initNavigator(configuration);
    // An empty label counts as missing. The view-topic navigator always gets its label from
    // tag_label.
    if (label == null || "".equals(label))
      label = (String) nav.getResource().get("tag_label");

    // The id is the position in the list, so navigators must be added in order.
    navBeans.add(new NavigatorBean(navBeans.size(), label, nav));
  }
}
