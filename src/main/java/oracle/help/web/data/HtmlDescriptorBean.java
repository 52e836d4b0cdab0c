package oracle.help.web.data;

/**
 * The title and the content type that an HTML document's head declares; either may be null.
 */
public class HtmlDescriptorBean
{
  private final String _title;
  private final String _contentType;

  public HtmlDescriptorBean(String title, String contentType)
  {
    _title       = title;
    _contentType = contentType;
  }

  public String getTitle()
  {
    return _title;
  }

  public String getContentType()
  {
    return _contentType;
  }

  /**
   * Returns the charset named by the content type, or null.
   */
  public String getCharset()
  {
    if (_contentType == null)
      return null;

    // The search ignores case but the value keeps it, e.g. "text/html; Charset=UTF-8 " gives
    // "UTF-8".
    int index = _contentType.toLowerCase().indexOf("charset=");
    if (index == -1)
      return null;

    return _contentType.substring(index + "charset=".length()).trim();
  }
}
