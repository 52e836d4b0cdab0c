package oracle.help.web.config;

import java.util.Locale;

/***
 * A LocaleInfo represents a locale, and optional group, for which
 * configuration data should be applied.  In Web Help 2.0, a group
 * allows the server to serve multiple collections/topic sets from
 * within the same application.  In fact, each LocaleInfo creates
 * a completely different configuration that may not even be directly
 * related to any other LocaleInfo.  It is somewhat helpful, conceptually,
 * to think of Web Help as serving locale x group combinations, although
 * this is not strictly the case.
 */
public interface LocaleInfo
{
  /**
   * Gets the locale associated with this LocaleInfo.
   * 
   * @return the locale
   */
  public Locale getLocale();
}
