/*
 * Supplies a help set that is parsed lazily from a URL with the given encoding, when getBook first
 * needs it or after a reset.
 */
package oracle.help.web.config;

import java.net.URL;

import oracle.help.library.Book;
import oracle.help.library.helpset.HelpSet;
import oracle.help.library.helpset.HelpSetParseException;

public class LazyHelpsetBookInfo extends LazyBookInfo
{
  private final URL    _loc;
  private final String _encoding;
  
  public LazyHelpsetBookInfo(String id, URL loc, String encoding)
  {
    super(id);
    
    _loc = loc;
    _encoding = encoding;
  }
  
  protected Book createBook()
  {
    try
    {
      // A parse failure yields null rather than passing the exception on.
      return new HelpSet(_loc, _encoding);
    }
    catch (HelpSetParseException hspe)
    {
      // The helpset could not be parsed; report no book.
      return null;
    }
  }
}
