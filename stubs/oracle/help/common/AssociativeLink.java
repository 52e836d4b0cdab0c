/*
 * Stand-in for the help library's associative link, a library that cannot be had: the topics
 * that a keyword leads to.
 */
package oracle.help.common;

public class AssociativeLink
{
  public AssociativeLink(Topic[] topics)
  {
    _topics = topics;
  }

  public Topic[] getTopics()
  {
    return _topics;
  }

  private final Topic[] _topics;
}
