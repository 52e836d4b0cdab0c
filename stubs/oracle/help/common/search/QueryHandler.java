/*
 * Stand-in for the help library's search index, a library that cannot be had: it reads the
 * book's mapped topic files, strips their tags and scores each by the number of matching words.
 */
package oracle.help.common.search;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.help.library.Book;

public class QueryHandler
{
  public QueryHandler(Book book)
  {
    _book = book;
  }

  /**
   * Finds the topics holding all (or any) of the words.
   */
  public Enumeration executeQuery(String[] words, boolean caseSensitive, boolean allWords)
    throws IOException
  {
    return executeQuery(new SearchExpression(words, allWords, caseSensitive));
  }

  /**
   * Finds the topics that the expression matches.
   */
  public Enumeration executeQuery(SearchExpression expression)
    throws IOException
  {
    List results = new ArrayList();
    Set seen = new HashSet();
    String[] ids = _book.getMapIDs();
    for (int i = 0; i < ids.length; i++)
    {
      URL url = _book.mapIDToURL(ids[i]);
      // several ids may name one file
      if (!seen.add(url.toExternalForm()))
        continue;
      String text = _book.readTopic(url).replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                                        .replaceAll("<[^>]*>", " ");
      int score = expression.score(text.split("[^\\p{L}\\p{N}]+"));
      if (score > 0)
        results.add(new QueryResult(_book.getTopic(ids[i], null), score));
    }
    return Collections.enumeration(results);
  }

  private final Book _book;
}
