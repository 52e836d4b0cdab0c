/*
 * Stand-in for the help library's keyword entry, a library that cannot be had: the text of an
 * index or glossary entry and the topics it leads to.
 */
package oracle.help.common.navigator.keywordNavigator;

import oracle.help.common.Topic;

public class TopicBaseBean
{
  public TopicBaseBean(String text, Topic[] topics)
  {
    _text = text;
    _topics = topics;
  }

  /**
   * Returns the entry's text, by which entries are sorted.
   */
  public String getSortingText()
  {
    return _text;
  }

  public Topic[] getTopics()
  {
    return _topics;
  }

  private final String _text;
  private final Topic[] _topics;
}
