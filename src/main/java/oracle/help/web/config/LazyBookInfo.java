/*
 * Builds the book on the first getBook call and keeps it until reset, so subclasses only say how
 * to create it.
 */
package oracle.help.web.config;

import oracle.help.library.Book;

public abstract class LazyBookInfo extends BookInfo
{
  private Book _book;
  
  public LazyBookInfo(String id)
  {
    super(id, null);
  }
  
  public Book getBook()
  {
    // A null result from createBook is not kept, so the next call tries to create the book again.
    if (_book == null)
      _book = createBook();
    
    return _book;
  }
  
  public void reset()
  {
    _book = null;
  }
  
  protected abstract Book createBook();
}
