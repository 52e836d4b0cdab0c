/*
 * Turns the children of a locales tag into PerLocaleInfos added to the GlobalConfiguration, in
 * document order. Locale tags are parsed here, each child becoming a lazily loaded book info plus
 * a content location for its folder. localesFromProvider tags instead load a PerLocaleInfoProvider
 * class and add whatever infos it returns for the servlet configuration. Any other tag, missing
 * attribute or unparsable location stops the whole parse with a ConfigParseException naming the
 * offending tag.
 */
package oracle.help.web.config.parser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;

import oracle.bali.share.util.ClassLoaderUtils;
import oracle.help.common.xml.XMLNode;
import oracle.help.web.config.DefaultLocaleInfo;
import oracle.help.web.config.GlobalConfiguration;
import oracle.help.web.config.LazyHelpbookBookInfo;
import oracle.help.web.config.LazyHelpsetBookInfo;
import oracle.help.web.config.LocaleInfo;
import oracle.help.web.config.OHWConfigurationException;
import oracle.help.web.config.PerLocaleInfo;
import oracle.help.web.config.PerLocaleInfoProvider;
import oracle.help.web.data.ContentLocationBean;

/**
 * Parses the locales section of the configuration file. Each locale tag, with its help sets and
 * help books, becomes one PerLocaleInfo; a localesFromProvider tag adds the PerLocaleInfos of a
 * PerLocaleInfoProvider. Locations are relative to the configuration file's directory.
 */
public class LocalesSectionParser implements OHWTokens
{
  public LocalesSectionParser(String baseDir)
  {
    // Must be a URL string ending in a slash, such as file:/app/conf/, or relative locations
    // resolve against its parent instead.
    _baseDir = baseDir;
  }

  public void parse(XMLNode localesNode,
                    GlobalConfiguration config,
                    ServletConfig servletConfig)
    throws ConfigParseException
  {
    XMLNode currTag = localesNode.getFirstChild();
    while (currTag != null)
    {
      try
      {
        if (currTag.tokenEquals(LOCALE_TAG))
        {
          config.addPerLocaleInfo(_parseLocale(currTag));
        }
        else if (currTag.tokenEquals(LOCALES_FROM_PROVIDER_TAG))
        {
          Iterator it = _getProvider(currTag, config).
                          getPerLocaleInfos(servletConfig).iterator();
          while (it.hasNext())
            config.addPerLocaleInfo((PerLocaleInfo) it.next());
        }
        else
        {
          throw(new ConfigParseException(currTag, "Tag '" + currTag.getTokenValue() +
                                         "' is not recognized in [locales]."));
        }
      }
      catch (OHWConfigurationException e)
      {
        // Runtime configuration errors raised while adding infos or asking a provider are rethrown
        // as the checked parse error, tagged with the tag being handled.
        throw(new ConfigParseException(currTag, e.getMessage()));
      }
      currTag = currTag.getNextSibling();
    }
  }

  private PerLocaleInfo _parseLocale(XMLNode localeTag)
    throws ConfigParseException
  {
    // Country and variant fall back to empty strings because the Locale constructor rejects null,
    // and _optional has already turned empty attributes into null.
    String language = _required(localeTag, LANGUAGE_ATTR);
    String group = _optional(localeTag, GROUP_ATTR);
    final LocaleInfo localeInfo = new DefaultLocaleInfo(
                     new Locale(language,
                                _emptyIfNull(_optional(localeTag, COUNTRY_ATTR)),
                                _emptyIfNull(_optional(localeTag, VARIANT_ATTR))),
                     group);
    final List bookInfos = new ArrayList();
    final List contentLocations = new ArrayList();

    try
    {
      // id and location are read before the tag name is checked, so an unknown child without an id
      // is reported as missing its id.
      for (XMLNode book = localeTag.getFirstChild(); book != null;
           book = book.getNextSibling())
      {
        String id = _required(book, ID_ATTR);
        String location = _required(book, LOCATION_ATTR);
        String encoding = _optional(book, ENCODING_ATTR);
        URL bookURL;
        if (book.tokenEquals(HELPSET_TAG))
        {
          // With base file:/app/conf/ and location help/a.hs the help set URL is
          // file:/app/conf/help/a.hs, and its content location below becomes file:/app/conf/help/.
          bookURL = new URL(new URL(_baseDir), location);
          bookInfos.add(new LazyHelpsetBookInfo(id, bookURL, encoding));
        }
        else if (book.tokenEquals(HELPBOOK_TAG))
        {
          // A helpBook's location is taken relative to its optional base, itself relative to the
          // configuration directory; an absent base leaves the configuration directory as the
          // base.
          URL base = new URL(new URL(_baseDir), _emptyIfNull(_optional(book, BASE_ATTR)));
          bookURL = new URL(base, location);
          bookInfos.add(new LazyHelpbookBookInfo(id, location, base.toExternalForm(),
                                                 _optional(book, TITLE_ATTR), encoding));
        }
        else
        {
          throw(new ConfigParseException(book, "Tag '" + book.getTokenValue() +
                                         "' is not recognized in [locale]."));
        }
        // the book's topics are served from its folder
        contentLocations.add(new ContentLocationBean(id, new URL(bookURL, ".")));
      }
    }
    catch (MalformedURLException mue)
    {
      throw(new ConfigParseException(localeTag, "Bad location: " + mue.getMessage()));
    }

    // The infos hand out the lists built above directly.
    return new PerLocaleInfo()
    {
      public Collection getBookInfos()        { return bookInfos; }
      public LocaleInfo getLocaleInfo()       { return localeInfo; }
      public Collection getContentLocations() { return contentLocations; }
    };
  }

  private PerLocaleInfoProvider _getProvider(XMLNode tag, GlobalConfiguration config)
    throws ConfigParseException
  {
    String classname = _required(tag, CLASS_ATTR);
    try
    {
      // The class needs a public no-argument constructor; any failure is logged and reported
      // against this tag.
      return (PerLocaleInfoProvider) ClassLoaderUtils.loadClass(classname).newInstance();
    }
    catch (Exception e)
    {
      config.getLogger().errorUnexpectedException(e);
      throw(new ConfigParseException(tag, "Error in loading locales provider: " +
                                     e.getMessage()));
    }
  }

  private static String _required(XMLNode tag, String name)
    throws ConfigParseException
  {
    String value = _optional(tag, name);
    if (value == null)
    {
      // An attribute given as an empty string fails here too.
      throw(new ConfigParseException(tag, "Attribute '" + name + "' is required."));
    }
    return value;
  }

  // an empty attribute counts as missing
  private static String _optional(XMLNode tag, String name)
  {
    String value = tag.getTokenProperty(name);
    return "".equals(value) ? null : value;
  }

  private static String _emptyIfNull(String value)
  {
    return (value == null) ? "" : value;
  }

  private final String _baseDir;
}
