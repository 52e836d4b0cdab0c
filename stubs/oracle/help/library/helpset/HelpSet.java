/*
 * Stand-in for the help library's help set, a library that cannot be had: a book read from a
 * help set file (see Book for the format).
 */
package oracle.help.library.helpset;

import java.net.URL;

import oracle.help.library.Book;

public class HelpSet extends Book
{
  public HelpSet(URL location, String encoding)
    throws HelpSetParseException
  {
    try
    {
      load(location, null, encoding);
    }
    catch (Exception e)
    {
      throw new HelpSetParseException("Cannot read help set " + location + ": " + e.getMessage());
    }
  }
}
