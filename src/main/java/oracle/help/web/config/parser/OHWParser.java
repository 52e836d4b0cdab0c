/*
 * Reads an XML help configuration from a URL and builds a GlobalConfiguration from it.
 * getGlobalConfiguration opens the stream, takes the first element under the XML root and hands it
 * to _parse. _parse checks the version and then sends each top-level section to its own handler.
 * The locales section goes to a LocalesSectionParser rooted at the file's directory. Brandings
 * become BrandingsProvider objects, parameters fill a shared map, and navigator aliases extend a
 * map that the constructor seeds. The alias map is passed to config.initialize only after every
 * section has been read.
 */
package oracle.help.web.config.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;

import oracle.bali.share.util.ClassLoaderUtils;
import oracle.help.common.xml.Parser;
import oracle.help.common.xml.ParserFactory;
import oracle.help.common.xml.XMLNode;
import oracle.help.web.config.BrandingsProvider;
import oracle.help.web.config.GlobalConfiguration;
import oracle.help.web.data.BrandingBean;
import oracle.help.web.util.StringUtils;

public class OHWParser implements OHWTokens
{
  /**
   * Base for providers declared in the brandings section: getBrandings returns null for any locale
   * outside the declared collection and otherwise delegates to getBrandingsImpl.
   */
  public abstract static class ParsedBrandingsProvider extends BrandingsProvider
  {
    /**
     * Holds an empty HashMap with initial capacity 7 and load factor 0.75.
     */
    private final HashMap _localeToBundle =
      new HashMap(7, 0.75f);
    /**
     * Null means the branding applies to every locale; otherwise membership uses Locale.equals, so
     * a collection holding en_US does not match a request for plain "en".
     */
    private final Collection               _locales;
    protected ParsedBrandingsProvider(Collection locales)
    {
      _locales = locales;
    }
    public final BrandingBean getBrandings(Locale locale)
    {
      // Filtering happens here so that subclasses only implement the lookup and never see locales
      // outside the declared list.
      if (!isLocaleValid(locale))
        return null;
      return getBrandingsImpl(locale);
    }
    protected abstract BrandingBean getBrandingsImpl(Locale locale);
    private boolean isLocaleValid(Locale locale)
    {
      if (_locales == null)
        return true;
      return _locales.contains(locale);
    }
  }

  /**
   * Serves one fixed BrandingBean, built from the branding tag's attributes, for every accepted
   * locale.
   */
  public static class StaticBrandingsProvider extends ParsedBrandingsProvider
  {
    private final BrandingBean     _branding;
    protected StaticBrandingsProvider(Collection locales,
                                      String     text,
                                      String     imageSrc,
                                      String     imageShortDesc)
    {
      super(locales);
      // The bean is created once in the constructor and the same instance is returned on every
      // call.
      _branding = new BrandingBean(text, imageSrc, imageShortDesc);
    }
    protected BrandingBean getBrandingsImpl(Locale locale)
    {
      return _branding;
    }
  }

  /**
   * Builds brandings from a ResourceBundle named in the configuration, resolved separately for
   * each requested locale.
   */
  public static class ResourceBrandingsProvider
    extends ParsedBrandingsProvider
  {
    private final String _resourceClassname;
    private final String _textKey;
    private final String _imageSrcKey;
    private final String _imageShortDescKey;
    protected ResourceBrandingsProvider(Collection locales,
                                        String     resourceClassname,
                                        String     textKey,
                                        String     imageSrcKey,
                                        String     imageShortDescKey)
    {
      super(locales);
      _resourceClassname = resourceClassname;
      _textKey           = textKey;
      _imageSrcKey       = imageSrcKey;
      _imageShortDescKey = imageShortDescKey;
    }
    protected BrandingBean getBrandingsImpl(Locale locale)
    {
      // The bundle is looked up on every call; getBundle throws MissingResourceException when no
      // bundle of that name can be found for the locale or its fallbacks.
      ResourceBundle bundle =
        ResourceBundle.getBundle(_resourceClassname, locale);
      // A null key yields a null field in the bean, while a non-null key that the bundle lacks
      // makes getString throw MissingResourceException.
      return (new BrandingBean(_textKey == null ? null :
                                 bundle.getString(_textKey),
                               _imageSrcKey == null ? null :
                                 bundle.getString(_imageSrcKey),
                               _imageShortDescKey == null ? null :
                                 bundle.getString(_imageShortDescKey)));
    }
  }



  /**
   * Creates a new parser to parse the config file at the given URL.
   */
  public OHWParser(URL url, ServletConfig config)
  {
    // Only the URL is stored here; the stream is opened later, once for each call to
    // getGlobalConfiguration.
    _url    = url; 
    _config = config; 

    // We need to recognize old navigator class names as referring
    // to the web navigators.
    _navAliases.put("oracle.help.navigator.tocNavigator.TOCNavigator",
                    "oracle.help.web.navigator.tocNavigator.TOCNavigator");

    // These built-in aliases can be replaced by navigatorAliases entries with the same name,
    // because those entries are put into the same map later.
    _navAliases.put("oracle.help.navigator.glossary.GlossaryNavigator",
                    "oracle.help.web.navigator.glossary.GlossaryNavigator");

    _navAliases.put("oracle.help.navigator.keywordNavigator.KeywordNavigator",
                    "oracle.help.web.navigator.keywordNavigator.KeywordNavigator");

    _navAliases.put("oracle.help.navigator.searchNavigator.SearchNavigator",
                    "oracle.help.web.navigator.searchNavigator.SearchNavigator");
  }

  /********************
   * Public Interface *
   ********************/


  /**
   * Returns the parsed global configuration information.
   * @exception ConfigParseException when anything goes wrong while
   *      parsing.
   */
  public GlobalConfiguration getGlobalConfiguration()
    throws ConfigParseException
  {
    // Called outside the try block, so a failure to open throws before the finally clause exists
    // and there is no stream to close.
    _openConnection();
    try
    {
      Parser parser = ParserFactory.createParser(_inputStream);
      XMLNode root = parser.getRoot();
      // An empty document or a root with no children is reported as a parse error rather than
      // returning an empty configuration.
      if (root == null || root.getFirstChild() == null )
        throw(new ConfigParseException("Configuration file is empty."));


      // Only the first child of the root is parsed, and it must be the helpConfiguration element.
      return _parse(root.getFirstChild());
    }
    finally
    {
      // Close stream
      try
      {
        // A failure while closing is ignored, whether or not the configuration was parsed.
        if (_inputStream != null)
          _inputStream.close();
      }
      catch (IOException e)
      {}
    }
  }

  /*******************
   * Parse Utilities *
   *******************/

  /**
   * Parses the JHS-specific help configuration into
   * JHW configuration data that the help system can use.
   *
   * The given node should be the first tag after <?xml?>
   * This tag corresponds with the inital values of the 'version'
   * property and the 'helpConfiguration' tag.
   *
   * @exception ConfigParseException for any parsing exceptions.
   */
  private GlobalConfiguration _parse(XMLNode root)
    throws ConfigParseException
  {
    // The tag name is compared case-insensitively, so HelpConfiguration is accepted as well.
    checkNodeType(root, "helpConfiguration");
    // Each of these flags enforces that its section appears at most once; sections may come in any
    // order.
    boolean findLocales  = false;
    boolean findBrandings = false;
    boolean findParameters = false;
    boolean findNavAliases = false;

    // Parse tokens under the helpConfiguration
    XMLNode currTag = root.getFirstChild();

    // The configuration receives the parameter map before the parameters section is read, and that
    // section's entries go into this same map object.
    GlobalConfiguration config = new GlobalConfiguration(_config,
                                                         _ohwParameters);

    // Check version number
    String version =
      root.getTokenProperty("version");
    // A missing attribute and an empty one are treated alike.
    if (version == null || "".equals(version))
    {
      throw(new ConfigParseException(root,
              "Version attribute is required on [helpConfiguration]."));
    }

    // This is the version validation check
    if (!_acceptedVersions.contains(version))
    {
      // Only 2, 2.0, 2.0.0 and 2.0.1 pass; for example a file declaring version 1.1 fails here
      // before any section is read.
      throw(new ConfigParseException(root,
                                     "Version " + version +
                                     " not a recognized version. " +
                                     "Accepted versions are: " +
                                     _acceptedVersions.toString()));
    }


    while (currTag != null)
    {
      String tagValue = currTag.getTokenValue();
      if (currTag.tokenEquals("locales"))
      {
        if (findLocales)
        {
          throw(new ConfigParseException(currTag,
                                         "Duplicate [locales] section."));
        }
        _localesParser.parse(currTag, config, _config);
        findLocales = true;
      }
      else if (currTag.tokenEquals("brandings"))
      {
        if (findBrandings)
        {
          throw(new ConfigParseException(currTag,
                                         "Duplicate [brandings] section."));
        }
        _handleBrandingSection(currTag, config);
        findBrandings = true;
      }
      else if (currTag.tokenEquals("parameters"))
      {
        if (findParameters)
        {
          throw(new ConfigParseException(currTag,
                                         "Duplicate [parameters] section."));
        }
        _handleParametersSection(currTag, config);
        findParameters = true;
      }
      else if (currTag.tokenEquals("navigatorAliases"))
      {
        if (findNavAliases)
        {
          throw(new ConfigParseException(currTag,
                                         "Duplicate [navigatorAliases] section."));
        }
        _handleNavAliasesSection(currTag);
        findNavAliases = true;
      }
      else
      {
        // Any child other than the four known sections aborts the whole parse rather than being
        // skipped.
        throw(new ConfigParseException(currTag, "Tag '" + tagValue +
                                       "' is not recognized."));
      }
      currTag = currTag.getNextSibling();
    } // end while

    // Locales is the only mandatory section; brandings, parameters and navigatorAliases may all be
    // absent.
    if (!findLocales)
    {
      throw(new ConfigParseException("No [locales] section found."));
    }

    // Runs after the loop so that aliases from the file, wherever the section sits, are already
    // merged with the built-in ones.
    config.initialize(_navAliases);

    // Send updated config back
    return (config);
  }




  /**
   * Checks if the given node type contains the expected type.
   *
   * @param expect expected node type value
   * @exception ConfigParseException if node does not contain expected type
   */
  protected static void checkNodeType(XMLNode node, String expect)
    throws ConfigParseException
  {
    String tagValue = node.getTokenValue();
    // expect is the receiver, so a node whose token value is null fails the check instead of
    // throwing NullPointerException.
    if (!expect.equalsIgnoreCase(tagValue))
    {
      throw(new ConfigParseException(node, "Expected: '" + expect +
                                     "' Found: '" + tagValue + "'"));
    }
  }

  /**
   * Each child must be an alias tag with non-empty name and value attributes; an entry overwrites
   * any earlier alias with the same name, built-in ones included.
   */
  private void _handleNavAliasesSection(XMLNode currTag)
    throws ConfigParseException
  {
    XMLNode currAlias = currTag.getFirstChild();

    while (currAlias != null)
    {
      // Validation stops at the first bad alias, but aliases already put into the map stay there.
      checkNodeType(currAlias, "alias");
      String name = currAlias.getTokenProperty("name");
      String value = currAlias.getTokenProperty("value");

      if (name == null || "".equals(name))
      {
        throw(new ConfigParseException(currAlias,
                                       "Name attribute missing in [alias]"));
      }

      if (value == null || "".equals(value))
      {
        throw(new ConfigParseException(currAlias,
                                       "Value attribute missing in [alias]"));
      }
      _navAliases.put(name, value);
      currAlias = currAlias.getNextSibling();
    }
  }




  /**
   * Each child's tag name becomes a key and its text content the value; entries with an empty name
   * or empty text are skipped silently rather than rejected.
   */
  private void _handleParametersSection(XMLNode currTag,
                                        GlobalConfiguration config)
  {
    XMLNode currSubTag = currTag.getFirstChild();

    while (currSubTag != null)
    {
      String key = currSubTag.getTokenValue();
      String value = currSubTag.getString();

      if (key != null && !("".equals(key)) &&
          value != null && !("".equals(value)))
      {
        // Keys are lowercased, so MaxResults and maxresults name the same parameter and the later
        // one in document order wins.
        _ohwParameters.put(key.toLowerCase(), value);
      }
      currSubTag = currSubTag.getNextSibling();
    }
  }

  /**
   * Turns each child of the brandings section into one BrandingsProvider of three kinds: fixed
   * values, values from a resource bundle, or a class named in the file.
   */
  private void _handleBrandingSection(XMLNode        currTag,
                                      GlobalConfiguration config)
    throws ConfigParseException
  {
    XMLNode currSubTag = currTag.getFirstChild();
    while (currSubTag != null)
    {
      BrandingsProvider bp = null;

      if (currSubTag.tokenEquals("branding"))
      {
        String text = currSubTag.getTokenProperty("text");
        String src = currSubTag.getTokenProperty("imageSource");
        String shortDesc = currSubTag.getTokenProperty("imageShortDesc");
        String locales = currSubTag.getTokenProperty("locales");

        // At least one of text or image source must be non-empty; the short description is
        // optional.
        if ((text == null || "".equals(text)) && (src == null || "".equals(src)))
        {
          throw(new ConfigParseException(currSubTag,
                                         "Text or image source attribute required in [branding]."));
        }

        // An absent locales attribute means every locale, whereas an empty one is rejected, so the
        // two cases stay distinct.
        if ("".equals(locales))
        {
          throw(new ConfigParseException(currSubTag,
                                         "Locales attribute on [branding] tag cannot be empty."));
        }

        // Stays null if the split yields no entries, which the provider treats as accepting every
        // locale.
        Collection supportedLocales = null;
        if (locales != null)
        {
          String[] localesList = StringUtils.splitString(locales, " ");
          for (int i = 0; i < localesList.length; i++)
          {
            // Lazy initialize
            if (supportedLocales == null)
            {
              supportedLocales = new ArrayList(localesList.length);
            }

            // An entry such as en_US that yields two tokens becomes Locale("en","US"); one token
            // gives a language-only locale and three add a variant.
            String[] tokens = StringUtils.splitString(localesList[i], "_", "-");
            if (tokens.length == 1)
            {
              supportedLocales.add(new Locale(tokens[0],""));
            }
            else if (tokens.length == 2)
            {
              supportedLocales.add(new Locale(tokens[0], tokens[1]));
            }
            else if (tokens.length == 3)
            {
              // An entry that yields more than three tokens matches none of these branches and
              // adds no locale.
              supportedLocales.add(new Locale(tokens[0], tokens[1], tokens[2]));
            }
          }
        }

        bp = new StaticBrandingsProvider(supportedLocales,
                                          text, src, shortDesc);
      }
      else if (currSubTag.tokenEquals("brandingFromResource"))
      {
        String textKey = currSubTag.getTokenProperty("textKey");
        String srcKey = currSubTag.getTokenProperty("imageSourceKey");
        String   shortDescKey =
          currSubTag.getTokenProperty("imageShortDescKey");
        String resource = currSubTag.getTokenProperty("resource");
        String locales = currSubTag.getTokenProperty("locales");

        // As for the static branding, at least one of the text key or the image source key must be
        // given.
        if ((textKey == null || "".equals(textKey)) && (srcKey == null || "".equals(srcKey)))
        {
          throw(new ConfigParseException(currSubTag,
                                         "Text key or image source key attribute required" +
                                         "in [brandingFromResource]."));
        }

        // The resource name is later passed to ResourceBundle.getBundle as the bundle base name.
        if (resource == null || "".equals(resource))
        {
          throw(new ConfigParseException(currSubTag,
                                         "Resource attribute is required on [brandingFromResource]."));
        }

        if ("".equals(locales))
        {
          throw(new ConfigParseException(currSubTag,
                                         "Locales attribute on [brandingFromResource] tag cannot be empty."));
        }

        Collection supportedLocales = null;
        if (locales != null)
        {
          // The locale list is parsed with the same rules as for the branding tag above.
          String[] localesList = StringUtils.splitString(locales, " ");
          for (int i = 0; i < localesList.length; i++)
          {
            // Lazy initialize
            if (supportedLocales == null)
            {
              supportedLocales = new ArrayList(localesList.length);
            }

            String[] tokens = StringUtils.splitString(localesList[i],
                                                      "_", "-");
            if (tokens.length == 1)
            {
              supportedLocales.add(new Locale(tokens[0],""));
            }
            else if (tokens.length == 2)
            {
              supportedLocales.add(new Locale(tokens[0], tokens[1]));
            }
            else if (tokens.length == 3)
            {
              supportedLocales.add(new Locale(tokens[0], tokens[1], tokens[2]));
            }
          }
        }
        bp = new ResourceBrandingsProvider(supportedLocales,
                                            resource,
                                            textKey, srcKey,
                                            shortDescKey);
      }
      else if (currSubTag.tokenEquals("brandingFromProvider"))
      {
        // The class is loaded and instantiated by its no-argument constructor, so it must provide
        // one that is accessible.
        String classname = currSubTag.getTokenProperty("class");

        if (classname == null || "".equals(classname))
        {
          throw(new ConfigParseException(currSubTag,
                                         "Classname attribute is required on [brandingFromProvider]."));
        }

        try
        {
          // The cast is inside the try, so a class that is not a BrandingsProvider is caught and
          // reported the same way as a class that cannot be found or created.
          bp = (BrandingsProvider)ClassLoaderUtils.loadClass(
            classname).newInstance();
        }
        catch (Exception e)
        {
          // The original exception is logged in full, because the ConfigParseException carries
          // only its message.
          config.getLogger().errorUnexpectedException(e);
          throw(new ConfigParseException(currSubTag,
                                         "Error in loading brandings provider: " + e.getMessage()));
        }
      }
      else
      {
        // The else branch throws, so bp is never null when the code below runs.
        throw(new ConfigParseException(currSubTag,
                                       "Unknown tag type in [brandings] section."));
      }

      // Every provider, built-in or loaded by class name, is initialized with the servlet config
      // before registration, and providers are added in document order.
      bp.initialize(_config);
      config.addBrandingsProvider(bp);

      currSubTag = currSubTag.getNextSibling();
    }
  }

  /******************
   * Private Methods *
   ******************/



  /**
   * Opens connection to config file.
   *
   * @exception ConfigParseException for any problems finding source.
   */
  private void _openConnection()
    throws ConfigParseException
  {
    // Validate status of _url
    if (_url == null)
    {
      // Treats a null URL as a missing configuration file instead of letting openStream fail.
      throw(new ConfigParseException("Configuration file not found."));
    }

    try
    {
      _inputStream = _url.openStream();

      // For an external form ending in /help/ohwconfig.xml, lastIndexOf finds the final slash and
      // the substring keeps everything through /help/; if there is no slash, index is -1 and the
      // result is empty.
      _baseDir = _url.toExternalForm();
      // strip off file name
      int index = _baseDir.lastIndexOf("/");
      _baseDir = _baseDir.substring(0, index+1);

      // The locales parser depends on _baseDir, so it is rebuilt after the base directory is
      // computed on each opening.
      _initSectionParsers();
    }
    catch (IOException ex)
    {
      // Any IOException, from opening the stream or elsewhere in the try, is reported as a missing
      // file and carries only the URL path.
      throw (new ConfigParseException("Error finding configuration file: " +
                                      _url.getPath()));
    }
  }


  /**
   * Initialize parsers for each major section.
   */
  private void _initSectionParsers()
  {
    _localesParser = new LocalesSectionParser(_baseDir);
  }

  /******************
   * Private Fields *
   ******************/
  private final Map _navAliases = new HashMap();
  /**
   * The directory part of the configuration URL, always ending in a slash unless the URL has none.
   */
  private String    _baseDir; // base dir for user help project
  /**
   * Set by _openConnection and closed in the finally block of getGlobalConfiguration.
   */
  private InputStream _inputStream;
  private LocalesSectionParser _localesParser;
  private final URL _url;
  private final ServletConfig _config;
  /**
   * Shared with every GlobalConfiguration this parser creates; parameter sections add to it under
   * lowercased keys.
   */
  private Map               _ohwParameters = new HashMap();


  // Flags for version num
  private static final String _VERSION_1_0 = "1.0";
  /**
   * Accepted versions are listed in the static block below.
   */
  private static final String _VERSION_1_1 = "1.1";
  private static final String _VERSION_2   = "2";
  private static final String _VERSION_2_0 = "2.0";
  private static final String _VERSION_2_0_0 = "2.0.0";
  private static final String _VERSION_2_0_1 = "2.0.1";

  /**
   * Wrapped as unmodifiable so the accepted set cannot change after class initialization.
   */
  private static final List         _acceptedVersions;
  static
  {
    List versions = new LinkedList();
    versions.add(_VERSION_2);
    versions.add(_VERSION_2_0);
    versions.add(_VERSION_2_0_0);
    versions.add(_VERSION_2_0_1);
    _acceptedVersions =
      Collections.unmodifiableList(versions);
  }
}
