package oracle.help.web.navigator.keywordNavigator;

import java.text.BreakIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;
import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;

/**
 * Data object for coverting nodeID to a name.
 * 
 * 
 */

public class NamesProvider implements DataObject
{
  /**
   * The topics list is indexed by node id minus one, so node ids are 1-based.
   */
  protected NamesProvider(List topics, Locale locale)
  {
    _topics = topics;
    _locale = locale;
  }

  /**
   * Get the value to display given an underlying node.
   * Cache these values to avoid multiple lookups in the tree.
   * 
   * @param rc the rendering context
   * @param node the node
   */
  public Object selectValue(RenderingContext rc, Object node)
  {
    // The node must be a Number holding a 1-based node id; any other type fails the cast.
    int index = ((Number)node).intValue();
    return _getShortName(index);
  }

  /**
   * Get the short name for a node.
   * This is done by finding at least _MIN_SHORTWORD_LENGTH
   * characters after word boundaries.  
   * 
   * @param nodeID the node's nodeID
   * 
   * @return a short name for the node
   */
  private String _getShortName(int nodeID)
  {
    // An id of 0 or above the list size throws IndexOutOfBoundsException instead of returning the
    // error name.
    TopicBaseBean node = (TopicBaseBean)_topics.get(nodeID - 1);
    if (node == null) // TODO fix this
      return _ERROR_NAME;

    // The cache is static and keyed by topic, so it is shared by every instance and locale and is
    // never cleared. The first locale that names a topic decides its cached short name.
    String shortName = (String)_nodeCache.get(node);
    if (shortName == null)
    {
      // do super slow stuff ...
      String nodeName = node.getSortingText();
      BreakIterator wordIter = BreakIterator.getWordInstance(_locale);
      wordIter.setText(nodeName);
      int start = 0;
      int end = 0;
      StringBuffer buf = new StringBuffer();
      // Whole word segments are appended until at least 15 characters are collected, so the result
      // can run past 15 but never cuts a word. For example, "Configuring the server" gives
      // "Configuring the" (15 characters), because the space after "Configuring" still leaves it
      // short of 15. A name shorter than 15 characters is returned whole.
      while ((buf.length() < _MIN_SHORTWORD_LENGTH) &&
             ((end = wordIter.next()) != BreakIterator.DONE))
      {
        buf.append(nodeName.substring(start, end));
        start = end;
      }
      shortName = buf.toString();

      // The map is synchronized, so concurrent renders can share it.
      _nodeCache.put(node, shortName);

      return shortName;
    } // end if not cached
    else
      return shortName;
  }

  private final List _topics;
  private final Locale _locale;

  private static final Map _nodeCache = Collections.synchronizedMap(new HashMap());
  private static final String _ERROR_NAME = "ERROR"; //TODO localize
  private static final int _MIN_SHORTWORD_LENGTH = 15;
}
