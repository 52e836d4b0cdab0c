/*
 * Supplies a help book that is built lazily from the stored location, base, title and encoding,
 * when getBook first needs it or after a reset.
 */
package oracle.help.web.config;

import oracle.help.library.Book;
import oracle.help.library.helpbook.HelpBook;
import oracle.help.library.helpbook.HelpBookException;

public class LazyHelpbookBookInfo extends LazyBookInfo
{
  private final String _loc;
  private final String _base;
  private final String _title;
  private final String _encoding;
  
  public LazyHelpbookBookInfo(
    String id, String loc, String base, String title, String encoding)
  {
    super(id);
    
    _loc      = loc;
    _base     = base;
    _title    = title;
    _encoding = encoding;
  }
  
  /**
   * A HelpBookException becomes a null book, so callers of getBook get null instead of an
   * exception.
   */
  protected Book createBook()
  {
    try
    {
      return new HelpBook(_loc, _base, _title, _encoding);
    }
    catch (HelpBookException e)
    {
      // The book could not be created; report no book.
      return null;
    }
  }
}
