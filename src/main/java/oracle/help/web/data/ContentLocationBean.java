package oracle.help.web.data;

import java.net.URL;

/**
 * A location from which topic files are served, known by an id: the files under its URL are
 * addressed as id/relative-path.
 */
public class ContentLocationBean
{
  /**
   * Not final, since setId can rename the location after creation; the URL never changes.
   */
  private String    _id;
  private final URL _url;

  public ContentLocationBean(String id, URL url)
  {
    _id  = id;
    _url = url;
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public URL getURL()
  {
    return _url;
  }
}
