package oracle.help.web.data;

import oracle.help.library.Book;

/**
 * A book of the library and the id it is known by.
 */
public class BookBean
{
  private final String _id;
  private final Book   _book;

  /**
   * LibraryBean keys its map by this same id.
   */
  public BookBean(String id, Book book)
  {
    _id   = id;
    _book = book;
  }

  public String getId()
  {
    return _id;
  }

  public Book getBook()
  {
    return _book;
  }
}
