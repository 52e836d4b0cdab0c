/*
 * Stand-in for the help library's topic, a library that cannot be had: a label, the map id it
 * names, the URL that id maps to (null when it maps to none) and, for contents entries, its
 * children.
 */
package oracle.help.common;

import java.net.URL;

public class Topic
{
  public Topic(String label, String id, URL target, Topic[] children)
  {
    _label = label;
    _id = id;
    _target = target;
    _children = children;
  }

  public String getLabel()
  {
    return _label;
  }

  public String getId()
  {
    return _id;
  }

  /**
   * Returns the URL of the topic's file, or null when the topic has no followable target.
   */
  public URL getTarget()
  {
    return _target;
  }

  public Topic[] getChildren()
  {
    return _children;
  }

  private final String _label;
  private final String _id;
  private final URL _target;
  private final Topic[] _children;
}
