/*
 * Stand-in for the help library's help book, a library that cannot be had: a book read from the
 * help set file at a location under a base URL, titled by the configuration.
 */
package oracle.help.library.helpbook;

import java.net.URL;

import oracle.help.library.Book;

public class HelpBook extends Book
{
  public HelpBook(String location, String base, String title, String encoding)
    throws HelpBookException
  {
    try
    {
      load(new URL(new URL(base), location), title, encoding);
    }
    catch (Exception e)
    {
      throw new HelpBookException("Cannot read help book " + location + ": " + e.getMessage());
    }
  }
}
