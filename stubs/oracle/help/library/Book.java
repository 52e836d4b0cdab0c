/*
 * Stand-in for the help library's book, a library that cannot be had. A book is read from a help
 * set file:
 *   <helpset><title/><maps><mapref location/></maps>
 *            <view><title/><label/><type/><data/></view>...</helpset>
 * Each map is <map><mapID target url/>...</map>; locations are relative to the file naming them.
 */
package oracle.help.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.common.AssociativeLink;
import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;
import oracle.help.common.xml.ParserFactory;
import oracle.help.common.xml.XMLNode;

public abstract class Book
{
  /**
   * Reads the help set file at location; a non-null title replaces the file's own.
   */
  protected void load(URL location, String title, String encoding)
    throws IOException, LibraryException
  {
    _encoding = (encoding == null || "".equals(encoding)) ? "UTF-8" : encoding;
    XMLNode helpset = readXML(location);
    XMLNode node = helpset.getFirstChild();
    List views = new ArrayList();
    _title = title;
    while (node != null)
    {
      if (node.tokenEquals("title") && _title == null)
        _title = node.getString();
      else if (node.tokenEquals("maps"))
      {
        for (XMLNode ref = node.getFirstChild(); ref != null; ref = ref.getNextSibling())
        {
          URL mapURL = new URL(location, ref.getTokenProperty("location"));
          for (XMLNode id = readXML(mapURL).getFirstChild(); id != null; id = id.getNextSibling())
            _map.put(id.getTokenProperty("target"), new URL(mapURL, id.getTokenProperty("url")));
        }
      }
      else if (node.tokenEquals("view"))
      {
        String viewTitle = null, label = null, type = null;
        URL data = null;
        for (XMLNode part = node.getFirstChild(); part != null; part = part.getNextSibling())
        {
          if (part.tokenEquals("title"))
            viewTitle = part.getString();
          else if (part.tokenEquals("label"))
            label = part.getString();
          else if (part.tokenEquals("type"))
            type = part.getString();
          else if (part.tokenEquals("data"))
            data = new URL(location, part.getString());
        }
        views.add(new View(this, viewTitle, label, type, data));
      }
      node = node.getNextSibling();
    }
    _views = (View[]) views.toArray(new View[views.size()]);
  }

  /**
   * Reads an XML file and returns its document element.
   */
  public static XMLNode readXML(URL url)
    throws IOException, LibraryException
  {
    InputStream in = url.openStream();
    try
    {
      XMLNode root = ParserFactory.createParser(in).getRoot();
      if (root == null || root.getFirstChild() == null)
        throw new LibraryException("Not well-formed XML: " + url);
      return root.getFirstChild();
    }
    finally
    {
      in.close();
    }
  }

  public String getTitle()
  {
    return _title;
  }

  public View[] getViews()
  {
    return _views;
  }

  /**
   * Returns the URL that a map id names, or null.
   */
  public URL mapIDToURL(String id)
  {
    return (id == null) ? null : (URL) _map.get(id);
  }

  public String[] getMapIDs()
  {
    return (String[]) _map.keySet().toArray(new String[_map.size()]);
  }

  /**
   * Returns the topics of the index entry whose text is the keyword, or null.
   */
  public AssociativeLink getAssociativeLink(String keyword)
  {
    for (int i = 0; i < _views.length; i++)
    {
      if (_views[i].getType() == null || !_views[i].getType().endsWith("KeywordNavigator"))
        continue;
      Object data = _views[i].getViewData();
      if (!(data instanceof TopicBaseBean[]))
        continue;
      TopicBaseBean[] entries = (TopicBaseBean[]) data;
      for (int j = 0; j < entries.length; j++)
      {
        if (entries[j].getSortingText().equals(keyword))
          return new AssociativeLink(entries[j].getTopics());
      }
    }
    return null;
  }

  /**
   * Returns the topic for a map id; without a label it is labelled by the title of its file,
   * else by its id.
   */
  public Topic getTopic(String id, String label)
  {
    URL url = mapIDToURL(id);
    if (label == null)
      label = _titleOf(id, url);
    return new Topic(label, id, url, null);
  }

  /**
   * Returns the content of a topic file, read in the book's encoding.
   */
  public String readTopic(URL url)
    throws IOException
  {
    InputStream in = url.openStream();
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      return out.toString(_encoding);
    }
    finally
    {
      in.close();
    }
  }

  private synchronized String _titleOf(String id, URL url)
  {
    String title = (String) _titles.get(id);
    if (title == null)
    {
      title = id;
      try
      {
        Matcher m = _TITLE.matcher(readTopic(url));
        if (m.find() && m.group(1).trim().length() > 0)
          title = m.group(1).trim();
      }
      catch (Exception e)
      {
        // unreadable or unmapped: labelled by its id
      }
      _titles.put(id, title);
    }
    return title;
  }

  private static final Pattern _TITLE =
    Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private String _title;
  private String _encoding;
  private View[] _views = new View[0];
  private final Map _map = new LinkedHashMap();
  private final Map _titles = new HashMap();
}
