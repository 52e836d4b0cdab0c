package oracle.help.web.data;

/**
 * The branding shown at the top of the pages: a text, an image, or both.
 */
public class BrandingBean
{
  private final String _text;
  private final String _imageSrc;
  private final String _imageShortDesc;

  public BrandingBean(String text, String imageSrc, String imageShortDesc)
  {
    _text           = text;
    _imageSrc       = imageSrc;
    _imageShortDesc = imageShortDesc;
  }

  public String getText()
  {
    return _text;
  }

  public String getImageSource()
  {
    return _imageSrc;
  }

  public String getImageShortDesc()
  {
    return _imageShortDesc;
  }

  /**
   * A branding can be shown when it has a text or an image.
   */
  public boolean verifyContents()
  {
    // An empty string counts as absent, so a branding with only an image description cannot be
    // shown.
    return (_text != null && !"".equals(_text)) ||
           (_imageSrc != null && !"".equals(_imageSrc));
  }
}
