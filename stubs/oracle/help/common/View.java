/*
 * Stand-in for the help library's view, a library that cannot be had: one view of a book, whose
 * data is read on first use from its data file:
 *   contents  <toc><tocitem text target>...</tocitem></toc>      gives the root Topic
 *   keywords  <index><indexitem text target/>...</index>          gives TopicBaseBean[]
 * (equal texts make one entry with several topics). A search view's data is a QueryHandler over
 * the book's topic files.
 */
package oracle.help.common;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;
import oracle.help.common.search.QueryHandler;
import oracle.help.common.xml.XMLNode;
import oracle.help.library.Book;

public class View
{
  public View(Book book, String title, String label, String type, URL data)
  {
    _book = book;
    _title = title;
    _label = label;
    _type = type;
    _data = data;
  }

  /**
   * Returns the view's own title, else the title of its book.
   */
  public String getTitle()
  {
    return (_title != null) ? _title : _book.getTitle();
  }

  public String getLabel()
  {
    return _label;
  }

  /**
   * Returns the class name of the navigator that shows the view.
   */
  public String getType()
  {
    return _type;
  }

  /**
   * Returns the view's data, or null when it cannot be read.
   */
  public synchronized Object getViewData()
  {
    if (_viewData == null)
    {
      try
      {
        if (_type != null && _type.endsWith("SearchNavigator"))
          _viewData = new QueryHandler(_book);
        else if (_data != null)
        {
          XMLNode root = Book.readXML(_data);
          if (root.tokenEquals("toc"))
            _viewData = new Topic(_label, null, null, _readItems(root));
          else if (root.tokenEquals("index"))
            _viewData = _readEntries(root);
        }
      }
      catch (Exception e)
      {
        // no data
      }
    }
    return _viewData;
  }

  private Topic[] _readItems(XMLNode parent)
  {
    List items = new ArrayList();
    for (XMLNode item = parent.getFirstChild(); item != null; item = item.getNextSibling())
    {
      String target = item.getTokenProperty("target");
      items.add(new Topic(item.getTokenProperty("text"), target, _book.mapIDToURL(target),
                          _readItems(item)));
    }
    return (Topic[]) items.toArray(new Topic[items.size()]);
  }

  private TopicBaseBean[] _readEntries(XMLNode index)
  {
    Map entries = new LinkedHashMap();
    for (XMLNode item = index.getFirstChild(); item != null; item = item.getNextSibling())
    {
      String text = item.getTokenProperty("text");
      List topics = (List) entries.get(text);
      if (topics == null)
        entries.put(text, topics = new ArrayList());
      topics.add(_book.getTopic(item.getTokenProperty("target"), null));
    }
    TopicBaseBean[] beans = new TopicBaseBean[entries.size()];
    int i = 0;
    for (Object o : entries.entrySet())
    {
      Map.Entry e = (Map.Entry) o;
      List topics = (List) e.getValue();
      beans[i++] = new TopicBaseBean((String) e.getKey(),
                                     (Topic[]) topics.toArray(new Topic[topics.size()]));
    }
    return beans;
  }

  private final Book _book;
  private final String _title;
  private final String _label;
  private final String _type;
  private final URL _data;
  private Object _viewData;
}
