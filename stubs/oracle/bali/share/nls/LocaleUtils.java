/*
 * Stand-in for a shared locale helper, a library that cannot be had; only the member that the
 * help application calls.
 */
package oracle.bali.share.nls;

import java.util.Locale;

public class LocaleUtils
{
  /**
   * Returns the Locale for an IANA language tag such as "fr-CA", or null when the tag names no
   * language.
   */
  public static Locale getLocaleForIANAString(String tag)
  {
    if (tag == null)
      return null;

    Locale locale = Locale.forLanguageTag(tag);
    if ("".equals(locale.getLanguage()))
      return null;

    return locale;
  }
}
