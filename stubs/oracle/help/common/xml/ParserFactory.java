/*
 * Stand-in for the help library's XML parser factory, a library that cannot be had; it hands the
 * parsing on to the JDK's DOM parser.
 */
package oracle.help.common.xml;

import java.io.InputStream;

public class ParserFactory
{
  /**
   * Parses the stream at once; a stream that is not well-formed XML gives a parser with a null
   * root.
   */
  public static Parser createParser(InputStream input)
  {
    return new Parser(input);
  }
}
