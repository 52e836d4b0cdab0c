/*
 * Stand-in for the help library's XML node, a library that cannot be had; a view of a JDK DOM
 * node that walks elements only.
 */
package oracle.help.common.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLNode
{
  XMLNode(Node node)
  {
    _node = node;
  }

  /**
   * Returns the first child element, or null.
   */
  public XMLNode getFirstChild()
  {
    return _element(_node.getFirstChild());
  }

  /**
   * Returns the next sibling element, or null.
   */
  public XMLNode getNextSibling()
  {
    return _element(_node.getNextSibling());
  }

  /**
   * Returns the tag name.
   */
  public String getTokenValue()
  {
    return _node.getNodeName();
  }

  public boolean tokenEquals(String token)
  {
    return _node.getNodeName().equals(token);
  }

  /**
   * Returns the value of an attribute, or null when the tag does not have it.
   */
  public String getTokenProperty(String name)
  {
    if (!(_node instanceof Element) || !((Element) _node).hasAttribute(name))
      return null;

    return ((Element) _node).getAttribute(name);
  }

  /**
   * Returns the text inside the tag, trimmed.
   */
  public String getString()
  {
    return _node.getTextContent().trim();
  }

  private static XMLNode _element(Node node)
  {
    while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
      node = node.getNextSibling();

    return (node == null) ? null : new XMLNode(node);
  }

  private final Node _node;
}
