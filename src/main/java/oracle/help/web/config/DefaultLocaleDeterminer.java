package oracle.help.web.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.bali.share.nls.LocaleUtils;
import oracle.cabo.share.util.CaboHttpUtils;
import oracle.help.web.util.StringUtils;

/***
 * The default implementation of {@link LocaleDeterminer}.
 */
public class DefaultLocaleDeterminer
  implements LocaleDeterminer
{
  /***
   * Gets the LocaleInfo that should be used in the current request.
   * 
   * <p>The LocaleInfo is determined as follows:
   *    <ol>
   *      <li>If the request parameters include a locale that can be
   *          found in the list of given LocaleInfos, it is used.</li>
   *      <li>Otherwise, the HTTP "Accept-Language" header is used to
   *          find any locale from the list of given LocaleInfos.  The
   *          user's highest priority locale wins.</li>
   *      <li>If no locale can be found, the default LocaleInfo is
   *          used.
   *    </ol>
   * </p>
   * 
   * <p>The group is determined to be the request parameter "group".
   * If this parameter is not specified, then no group is returned.
   * 
   * @param   requestParameters  the request parameters
   * @param   req                the HTTP request
   * @param   localeInfos        the Set with which to match given
   *                             the request's locale
   * @param   defaultInfo        the default LocaleInfo to use if no
   *                             locale can be found in the Set
   *                             <code>localeInfos</code>
   * @return  the effective LocaleInfo in the current request
   */
  public LocaleInfo getEffectiveLocaleInfo(Map    requestParameters,
                                           HttpServletRequest req,
                                           Set    localeInfos,
                                           LocaleInfo defaultInfo)
  {
    // A parameter given several times is reduced to one string; an empty "group" is treated the
    // same as no group, so it matches LocaleInfos created with a null group.
    String group = StringUtils.getSingletonString(
                                    requestParameters.get("group"));
    if ("".equals(group))
      group = null;

    // First, try to find a matching locale string in the request
    // parameters.
    String localeString = StringUtils.getSingletonString(
                                    requestParameters.get("locale"));
    // An explicit "locale" parameter outranks the Accept-Language header; only when it is absent
    // or matches nothing does the header get a say.
    LocaleInfo li = _getEffectiveLocaleInfoFromString(localeString,
                                                      group, localeInfos);

    if (li != null)
      return li;

    // Next, try to find, based on the client's criteria (Accept-Language)
    // we can find a matching locale string.

    Iterator it = _getLocalesFromRequest(req);
    // Locales come in the client's preference order, so the first one that matches any defined
    // LocaleInfo wins, even if a later one would match more exactly.
    while (it.hasNext())
    {
      Locale l = (Locale) it.next();
      li = _findLocaleInfo(localeInfos, l.getLanguage(), l.getCountry(),
                           l.getVariant(), group);
      if (li != null)
        return li;
    }
    
    // Fine.  We'll fall back to the default locale info.
    return defaultInfo;
  }

  /**
   * Returns the LocaleInfo that should be used, given a locale string.
   * It uses the given Set and group to do exact matches.
   * 
   * @param   localeString        the locale string match
   * @param   group               the group to match
   * @param   localeInfos         the Set of LocaleInfos on which to do
   *                              matching
   * @return  an appropriate LocaleInfo
   */
  private LocaleInfo _getEffectiveLocaleInfoFromString(
                                              String localeString,
                                              String group,
                                              Set    localeInfos)
  {
    // Null and empty strings both mean no locale was asked for, which lets the caller fall through
    // to the header.
    if ("".equals(localeString) || localeString == null)
      return null;

    // For example "en-US-x" splits into ["en", "US", "x"]; missing country or variant pieces
    // become empty strings for the Locale constructor.
    String[] locPieces;
    // We want "en_US" and "en-US" to mean the same thing.
    locPieces = StringUtils.splitString(localeString, "_", "-");
      
    // We'll use the given string's encoding to search for a match in the
    // given set.
    return _findLocaleInfo(localeInfos, locPieces[0],
                 (locPieces.length>1)?locPieces[1]:"",
                 (locPieces.length>2)?locPieces[2]:"",
                  group);
  }
  
  /**
   * Matching narrows from language, country and variant down to language only, always with the
   * same group; a group never falls back to the null group. For example "fr_CA_x" tries fr_CA_x,
   * then fr_CA, then fr.
   */
  private LocaleInfo _findLocaleInfo(Set    infos,
                                     String language,
                                     String country,
                                     String variant,
                                     String group)
  {
    DefaultLocaleInfo li = new DefaultLocaleInfo(
                                new Locale(language, country, variant),
                                group);
    // The probe object itself is returned, not the stored element; this relies on
    // DefaultLocaleInfo equality, so a Set holding other LocaleInfo types never matches here.
    if (infos.contains(li))
      return li;

    // Fall back to the locale without its variant.
    if (variant.length() > 0)
    {
      li = new DefaultLocaleInfo(new Locale(language, country, ""), group);
      if (infos.contains(li))
        return li;
    }

    if (country.length() > 0)
    {
      li = new DefaultLocaleInfo(new Locale(language, "", ""), group);
      if (infos.contains(li))
        return li;
    }

    return null;
  }
  
  /**
   * Returns an iterator of locales, in sorted order of matching
   * preference, as described by the HTTP Accept-Language header.
   */
  private Iterator _getLocalesFromRequest(HttpServletRequest req)
  {
    // With no header, or nothing the header decodes to, the iterator is empty and the caller goes
    // straight to the default.
    String acceptLanguage = req.getHeader("Accept-Language");
    if (acceptLanguage != null)
    {
      String[] encodings =
                 CaboHttpUtils.decodeQValueString(acceptLanguage);

      if ((encodings != null) && (encodings.length > 0))
      {
        // Collect every encoding that maps to a locale.
        int nEncodings = encodings.length;
        List  locales  = new ArrayList(nEncodings);

        for (int i = 0; i < encodings.length; i++)
        {
          // Entries that do not map to a Locale are dropped rather than ending the scan, so later
          // valid entries still count.
          Locale l = LocaleUtils.getLocaleForIANAString(
                                      encodings[i]);

          if (l != null)
            locales.add(l);
        }
        
        return locales.iterator();
      }
    }
    
    return Collections.EMPTY_LIST.iterator();
  }
}
