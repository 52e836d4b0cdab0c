package oracle.help.web.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import oracle.bali.share.util.ClassLoaderUtils;
import oracle.help.web.config.cache.PassiveLRUCache;
import oracle.help.web.config.cache.PerLocaleConfigurationTracker;
import oracle.help.web.data.BrandingBean;
import oracle.help.web.log.OHWDefaultLogger;
import oracle.help.web.log.OHWLogger;

/**
 * Owns every PerLocaleConfiguration, keyed by LocaleInfo, and hands them out through an LRU cache
 * of trackers so that only a bounded number stay loaded.
 */
public final class GlobalConfiguration
{
  private       PassiveLRUCache _cache;
  private final OHWLogger       _logger;
  private       List            _bbProviders  = null;
  private       LocaleDeterminer _determiner;
  private       Map             _params;
  private       LocaleInfo      _defaultLocaleInfo = null;
  /**
   * The key set view is exposed read-only through getDefinedLocaleInfos; it reflects later
   * additions without copying.
   */
  private final Map             _localeInfoToConfig =
                                  new HashMap(31, 0.75f);
  private final Set             _localeInfoKeys =
                    Collections.unmodifiableSet(_localeInfoToConfig.keySet());

  private static final String  _CACHE_PARAM = "cachesize";
  private static final int     _DEFAULT_CACHE_SIZE = 3;

  /**
   * Creates a GlobalConfiguration.
   * 
   * @param config the ServletConfig from which this GlobalConfiguration
   *               is created. A GlobalConfiguration will get everything
   *               it needs from the ServletConfig.  A null config
   *               will result in the default environment a default GC
   *               will be created.
   * @param params the initialization parameters prepared by the Servlet;
   *               this GlobalConfiguration will use these parameters.
   */
  public GlobalConfiguration(ServletConfig config, Map params)
  {
    // Create a logger...
    if (config != null)
    {
      ServletContext ctx = config.getServletContext();
      _logger = new OHWDefaultLogger(ctx);
    }
    else
      _logger = new OHWDefaultLogger(null);

    _params = params;
  }
  
  /**
   * Initializes this GlobalConfiguration and its stored
   * PerLocaleConfigurations with the given navigator aliases.
   * This method should be called anytime Web Help is
   * initialized/reinitialized.
   *
   * @param   navAliases the navigator aliases
   * @throws  OHWConfigurationException if some configuration information
   *          is either missing or erroneous.
   */
  public void initialize(Map navAliases)
    throws  OHWConfigurationException
  {
    // Make params read only.
    _params = Collections.unmodifiableMap(_params);

    // The parameters are read only once the whole file is parsed.
    int cacheSize = _DEFAULT_CACHE_SIZE;
    // "cachesize" falls back to 3 when absent, empty or not an integer; other values are passed to
    // the cache unchecked.
    String cacheSizeStr = (String)_params.get(_CACHE_PARAM);
    if ((cacheSizeStr != null) && !("".equals(cacheSizeStr)))
    {
      try
      {
        cacheSize = Integer.parseInt(cacheSizeStr);
      }
      catch (NumberFormatException nfe)
      {
        // Go with the default
      }
    }
    
    // The cache size limits how many trackers are held at once, not how many locales may be
    // defined.
    _cache = new PassiveLRUCache(cacheSize);

    // Custom LocaleDeterminer
    String customLocaleDeterminer = (String)_params.get("localedeterminer");
    // A class that fails to load or instantiate, or that is not a LocaleDeterminer, is ignored
    // silently and the default determiner is used instead.
    if (customLocaleDeterminer != null)
    {
      try
      {
        Object o = ClassLoaderUtils.loadClass(customLocaleDeterminer).newInstance();
        if (o instanceof LocaleDeterminer)
        {
          _determiner = (LocaleDeterminer)o;
        }
      }
      catch (Exception e)
      {
        // Just ignore
      }
    }

    // If no custom determiner then use default
    if (_determiner == null)
    {
      _determiner = new DefaultLocaleDeterminer();
    }

    // initialize the stored PerLocaleConfigurations.
    for (Iterator it =
              _localeInfoToConfig.values().iterator(); it.hasNext(); )
      ((PerLocaleConfiguration) it.next()).initialize(navAliases);
  }
  
  /**
   * Gets the PerLocaleConfigurationTracker for the given LocaleInfo.
   * A PerLocaleConfigurationTracker can be used to get the actual
   * PerLocaleConfiguration for that LocaleInfo.  By using a 
   * PerLocaleConfigurationTracker, any newly seen LocaleInfo can be
   * added and used.
   * 
   * @param  locale the LocaleInfo for which to get a tracker
   * @return the specified tracker.
   * @see PerLocaleConfigurationTracker
   */
  public PerLocaleConfigurationTracker getPerLocaleConfiguration(
                                                  LocaleInfo locale)
  {
    // Only LocaleInfos registered through addPerLocaleInfo are served; any other key returns null
    // rather than creating a configuration.
    PerLocaleConfiguration plc =
      (PerLocaleConfiguration) _localeInfoToConfig.get(locale);
    if (plc == null)
      return null;
    else
    {
      PerLocaleConfigurationTracker tracker =
        (PerLocaleConfigurationTracker) _cache.get(locale);
      // On a cache miss the tracker is cached first and the configuration loaded afterwards; load
      // does nothing if the configuration is already in memory.
      if (tracker == null)
      {
        tracker = new PerLocaleConfigurationTracker(plc);
        _cache.put(locale, tracker);
        plc.load();
      }
      return tracker;
    }
  }
  
  public void addBrandingsProvider(BrandingsProvider bbp)
  {
    if (_bbProviders == null)
      _bbProviders = new ArrayList();

    _bbProviders.add(bbp);
  }
  
  /**
   * This method alerts the GlobalConfiguration that a
   * PerLocaleConfiguration should be created out of the
   * specified PerLocaleInfo. If more than one
   * PerLocaleInfo is added with the same locale, then the
   * effects of the previous PerLocaleInfos are combined
   * with the additional one.
   * 
   * @param info the PerLocaleInfo out of which the new
   *        PerLocaleConfiguration should be created.
   */
  public void addPerLocaleInfo(PerLocaleInfo info)
    throws OHWConfigurationException
  {
    // Contents are checked before anything is registered, so an invalid info leaves the map and
    // the default untouched.
    if (!info.verifyContents())
      throw new OHWConfigurationException(
        "A PerLocaleInfo did not have valid contents.");

    LocaleInfo locale = info.getLocaleInfo();
    PerLocaleConfiguration plc =
      (PerLocaleConfiguration) _localeInfoToConfig.get(locale);
    if (plc == null)
    {
      plc = new PerLocaleConfiguration(this, locale);
      _localeInfoToConfig.put(locale, plc);

      // The first LocaleInfo ever added becomes the default, so the order in which infos are added
      // decides the fallback locale.
      if (_defaultLocaleInfo == null)
        _defaultLocaleInfo = locale; 
    }
    plc.mergeInfo(info);
  }
  
  public Map getParameters()
  {
    return _params;
  }
  
  public LocaleDeterminer getLocaleDeterminer()
  {
    return _determiner;
  }
  
  public Set getDefinedLocaleInfos()
  {
    return _localeInfoKeys;    
  }
  
  /**
   * Gets the default LocaleInfo for this GlobalConfiguration.
   * The default LocaleInfo is used when GlobalConfiguration is
   * unable to use a requested "locale" and/or "group".
   * 
   * @return the default LocaleInfo
   */
  public LocaleInfo getDefaultLocaleInfo()
  {
    return _defaultLocaleInfo;
  }
  
  public OHWLogger getLogger()
  {
    return _logger;
  }

  public BrandingBean getBrandings(Locale l)
  {
    // Providers are asked in the order they were added; the first one whose BrandingBean is
    // non-null and verifies wins.
    if (_bbProviders != null)
    {
      for (Iterator it = _bbProviders.iterator(); it.hasNext(); )
      {
        BrandingsProvider bbp = (BrandingsProvider) it.next();
        BrandingBean   bb  = bbp.getBrandings(l);
        if ((bb != null) && (bb.verifyContents()))
          return bb;
      }
    }

    // Fall back to a default set.
    ResourceBundle rb = ResourceBundle.getBundle(
                             "oracle.help.web.resource.OHWBundle", l);

    // Fallback branding is built from the bundle's text for the requested locale.
    return new BrandingBean(rb.getString("core.default_branding_text") +
        " 2.0 " + rb.getString("core.version_beta"),
        null, null);
  }
}
