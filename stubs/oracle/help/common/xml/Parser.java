/*
 * Stand-in for the help library's XML parser, a library that cannot be had; it hands the parsing
 * on to the JDK's DOM parser.
 */
package oracle.help.common.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.helpers.DefaultHandler;

public class Parser
{
  Parser(InputStream input)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // errors are thrown, not printed
      builder.setErrorHandler(new DefaultHandler());
      _root = new XMLNode(builder.parse(input));
    }
    catch (Exception e)
    {
      // not parseable: no root
      _root = null;
    }
  }

  /**
   * Returns the document node, whose first child is the document element, or null when the
   * input did not parse.
   */
  public XMLNode getRoot()
  {
    return _root;
  }

  private XMLNode _root;
}
