package oracle.help.web.data;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.help.common.AssociativeLink;
import oracle.help.common.Topic;
import oracle.help.library.Book;
import oracle.help.library.LibraryException;

/**
 * The books of one locale's configuration, in configuration order.
 */
public class LibraryBean
{
  /**
   * Insertion order decides which book wins when several books map the same topic id.
   */
  private final Map _books = new LinkedHashMap();

  /**
   * Returns the books by id, as BookBeans.
   */
  public Map getBook()
  {
    return Collections.unmodifiableMap(_books);
  }

  /**
   * @throws LibraryException when the book could not be made
   */
  public void addBook(String id, Book book)
    throws LibraryException
  {
    // A null book is refused, so every BookBean here holds a book.
    if (book == null)
      throw new LibraryException("Book '" + id + "' could not be loaded.");

    // A second book with the same id replaces the first but keeps the first one's position in the
    // order.
    _books.put(id, new BookBean(id, book));
  }

  /**
   * Returns the first book that maps the topic id, or null.
   */
  public BookBean getBookForTopicId(String topicId)
  {
    for (Iterator it = _books.values().iterator(); it.hasNext(); )
    {
      BookBean bb = (BookBean) it.next();
      if (bb.getBook().mapIDToURL(topicId) != null)
        return bb;
    }
    return null;
  }

  /**
   * Returns the URL of a topic id, or null when no book maps it.
   */
  public URL mapIDToURL(String topicId)
  {
    BookBean bb = getBookForTopicId(topicId);
    return (bb == null) ? null : bb.getBook().mapIDToURL(topicId);
  }

  /**
   * Returns the topics of every book's index entry for the keyword, or null when there are none.
   */
  public AssociativeLink getAssociativeLink(String keyword)
  {
    List topics = new ArrayList();
    for (Iterator it = _books.values().iterator(); it.hasNext(); )
    {
      AssociativeLink alink = ((BookBean) it.next()).getBook().getAssociativeLink(keyword);
      if (alink != null)
        topics.addAll(Arrays.asList(alink.getTopics()));
    }
    if (topics.isEmpty())
      return null;

    return new AssociativeLink((Topic[]) topics.toArray(new Topic[topics.size()]));
  }
}
