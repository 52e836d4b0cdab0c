/*
 * Describes the books and content locations for one locale info; GlobalConfiguration rejects an
 * instance whose verifyContents check fails.
 */
package oracle.help.web.config;

import java.util.Collection;
import java.util.Iterator;

import oracle.help.web.data.ContentLocationBean;

public abstract class PerLocaleInfo
{
  public abstract Collection getBookInfos();

  public abstract LocaleInfo getLocaleInfo();

  public abstract Collection getContentLocations();

  /**
   * Fails if the locale info or either collection is null, or if any element is not a BookInfo or
   * a ContentLocationBean, respectively. Empty collections pass.
   */
  protected final boolean verifyContents()
  {
    if (getLocaleInfo() == null)
      return false;

    if ((getBookInfos() == null) || (getContentLocations() == null))
      return false;

    Iterator it = getBookInfos().iterator();
    while (it.hasNext())
    {
      if (!(it.next() instanceof BookInfo))
        return false;
    }

    it = getContentLocations().iterator();
    while (it.hasNext())
    {
      if (!(it.next() instanceof ContentLocationBean))
        return false;
    }

    return true;
  }
}
