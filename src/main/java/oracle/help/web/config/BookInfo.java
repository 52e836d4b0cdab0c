package oracle.help.web.config;

import oracle.help.library.Book;

/**
 * A book of a PerLocaleInfo and the id it is known by; the id may be changed when the book is
 * loaded, to keep ids unique.
 */
public class BookInfo
{
  /**
   * Not final, since setId may replace it after construction; the book itself never changes.
   */
  private String     _id;
  private final Book _book;

  public BookInfo(String id, Book book)
  {
    _id   = id;
    _book = book;
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public Book getBook()
  {
    return _book;
  }
}
