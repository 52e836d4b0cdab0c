package oracle.help.web;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.share.util.CaboHttpUtils;
import oracle.help.web.config.GlobalConfiguration;
import oracle.help.web.config.LocaleInfo;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.config.cache.PerLocaleConfigurationTracker;
import oracle.help.web.data.BrandingBean;
import oracle.help.web.data.LibraryBean;
import oracle.help.web.data.NavigatorBean;
import oracle.help.web.data.NavigatorSetBean;
import oracle.help.web.navigator.OHWNavigator;
import oracle.help.web.state.UserState;
import oracle.help.web.util.OHWUtils;
import oracle.help.web.util.PrefixedResourceMap;
import oracle.help.web.util.ServletUtils;
import oracle.help.web.util.StringUtils;

public class OHWContext {
    /** 
     * The user's locale requested via the 'locale' parameter.
     * If undefined, this is NULL.
     */
    private String _userLocale   = null;
    
    /** 
     * The user's group requested via the 'group' parameter.
     * If undefined, this is NULL.
     */
    private String _userGroup = null;

    /** 
     * This is the context URI (e.g. /fred, or in the case of root servlets, the empty string)
     * which is equal to ServletUtils.getContextURI(request)
     */
    private final String _contextURI;
    
    
    /**
     * This is the request URI (e.g. /fred/blah/index.jsp)
     * which is equal to request.getRequestURI()
     */
    private final String _requestURI;
    
    /** 
     * This is the full servlet path (e.g. /dana-na/app/appname.cgi)
     * which is computed by CaboHttpUtils.getFullServletPath()
     */
    private final String _fullServletPath;    
    
    
    /** Current locale */
    private final Locale _locale;

    /** Configuration information */
    private final GlobalConfiguration _globalConfiguration;
        
    /** Configuration information for the current locale */
    private final PerLocaleConfigurationTracker _perLocaleConfig;
    
    /** Current localized resources */
    private final PrefixedResourceMap _resourceMap;
    
    /** This is the user state that we modify and render at the end of the request */
    private UserState _userState;
    
    /** Info about the current navigator */
    private final CurrentNavigatorInfo _nav = new CurrentNavigatorInfo();
    
    /** A map containing info about the current request */
    private final Map _req = new HashMap();
    
    /** Did we recognize the browser type? */
    private final boolean _isKnownBrowser;
    
    /** Currently selected navigator */
    private OHWNavigator _selectedNavigator;
    
    /** Used to look up mime types of files */
    private final ServletContext _servletContext;
    
    /** 
     * Create the context for rendering an OHW page.
     */
    public OHWContext(GlobalConfiguration globalConfig,
                      Map args,
                      HttpServletRequest  httpServletRequest,
                      ServletContext ctx) {

        _globalConfiguration = globalConfig;
        _servletContext      = ctx;
        _isKnownBrowser      = OHWUtils.isKnownBrowser(httpServletRequest);

        // stick the request paths in for decoration purposes
        _requestURI     = httpServletRequest.getRequestURI();
        _contextURI     = ServletUtils.getContextURI(httpServletRequest);
        _fullServletPath= CaboHttpUtils.getFullServletPath(httpServletRequest);
        
        // this is the raw user-specified locale
        String localeString = StringUtils.getSingletonString(args.get("locale"));
        
        // we don't allow the empty string
        if (localeString != null && !"".equals(localeString)) {
          // Only a non-empty value is kept, so callers see either null or a real string.
          _userLocale = localeString;
        }
        
        // this is the raw user-specified group
        String group = StringUtils.getSingletonString(args.get("group"));
        
        // we don't allow the empty string
        if (group != null && !"".equals(group)) {
          // As with the locale, an empty group parameter is treated the same as an absent one.
          _userGroup = group;
        }
        
        // what is the real locale that we will be using?
        LocaleInfo realLocaleInfo = 
            globalConfig.getLocaleDeterminer().getEffectiveLocaleInfo(
                    args,                               /* in: request args */
                    httpServletRequest,                 /* in: servlet request */
                    globalConfig.getDefinedLocaleInfos(),
                    globalConfig.getDefaultLocaleInfo());
        
        // The locale comes from the locale determiner, which is given the request args, the
        // request and the defined and default locale infos. It can therefore differ from
        // _userLocale, which only records the raw parameter.
        _locale = realLocaleInfo.getLocale();
        
        // This throws MissingResourceException when no bundle is found for the base name. For a
        // locale without its own bundle, the standard fallback chain is used.
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.help.web.resource.OHWBundle", _locale);
                                                             
        // Keys in the resource map are looked up under the "core" prefix.
        _resourceMap = new PrefixedResourceMap(bundle, "core");
        
        // This holds a tracker rather than the configuration itself. The configuration is fetched
        // from the tracker on every call to getPerLocaleConfiguration.
        _perLocaleConfig = _globalConfiguration.getPerLocaleConfiguration(realLocaleInfo);

    }
    
    
    /** The constructor that accepts only the HttpServletRequest and nothing else */
    protected OHWContext(HttpServletRequest request) {
      // stick the request paths in for decoration purposes
      _requestURI     = request.getRequestURI();
      _contextURI     = ServletUtils.getContextURI(request);
      _fullServletPath= CaboHttpUtils.getFullServletPath(request);
      // This context is treated as a known browser, so getRenderSpecial returns false.
      _isKnownBrowser = true;
      
      // The following are null, pretty much:
      _perLocaleConfig = null;
      // Everything that depends on configuration is null here. getPerLocaleConfiguration and every
      // getter built on it, such as getBrandings, getLibrary and the navigator set methods, throw
      // NullPointerException on a context built this way. Only getMimeType guards against null.
      _globalConfiguration = null;
      _locale = null;
      _resourceMap = null;
      _servletContext = null;

    }

    /** 
     * Retrieves the general global configuration present in all languages.
     * @return The GlobalConfiguration configuration; 
     * that is, configuration for help that is present for every locale.
     */
    public GlobalConfiguration getGlobalConfiguration() {
        return _globalConfiguration;
    }
    
    /** 
     * Retrieves the localized configuration present for a given locale language.
     * @return The localized config.
     * @see #getGlobalConfiguration
     */
    public PerLocaleConfiguration getPerLocaleConfiguration() {
        // This throws NullPointerException for a context built by the request-only constructor.
        return _perLocaleConfig.getPerLocaleConfiguration();
    }
    
    /**
     * Return branding information
     * @return Branding bean
     */
    public BrandingBean getBrandings() {
        return getPerLocaleConfiguration().getBrandings();
    }
    
    /** This is the context URI (e.g. /fred, or in the case of root servlets, the empty string) */
    public String getContextURI() { return _contextURI; }
    
    /** This is the raw request URI */
    public String getRequestURI() { return _requestURI; }
    
    /** This is the full servlet path, such as /dana-na/app/appname.cgi */
    public String getFullServletPath() { return _fullServletPath; }

    /**
     * Get the Locale associated with this request
     */
    public Locale getLocale() { return _locale; }
    
    /**
     * Get the locale as specified by the user, using the 'locale' parameter.
     * If no parameter or the empty string was specified,
     * the return value is null.
     */
    public String getUserSpecifiedLocale() {
      return _userLocale;
    }

    /**
     * Get the group as specified by the user, using the 'group' parameter.
     * If no parameter or the empty string was specified, the return value is null.
     */
    public String getUserSpecifiedGroup() {
      return _userGroup;
    }
    
    /** Get the resources for this locale. */
    public Map getResource() { return _resourceMap; }
   
    /**
     * Should we display the site navigation links in the Index and
     * QSearch navigators?
     */
    public boolean getDisplaySiteNavigation() {
        // The comparison ignores case, so a value such as "TRUE" also enables site navigation. A
        // missing parameter gives false. A value that is not a String fails the cast.
        return "true".equalsIgnoreCase(
            (String)getGlobalConfiguration().
                             getParameters().
                                 get("displaysitenavigation"));
    }

    /**
     * Get the user specific state
     */
    public UserState getUserState() { return _userState; }

    public CurrentNavigatorInfo getNav() { return _nav; }
    
    public Map getReq() { return _req; }
    
    public LibraryBean getLibrary() { return getPerLocaleConfiguration().getLibrary(); }
    
    /** Get the list of nav sets */
    public List getNavigatorSets() {
        return (getPerLocaleConfiguration().getNavigatorManager().getNavigatorSets());
    }
    
    /** Get the user's current navigator set */
    public NavigatorSetBean getCurrentNavigatorSet() {
        // This needs setUserState to have been called first, otherwise getUserState returns null.
        return getPerLocaleConfiguration().getNavigatorManager().getNavigatorSetById(getUserState().getSelectedNavSetId());
    }
    
    /** Get the current navigator index of the main content pane */
    public int getCurrentViewTopicNavIndex() {
        return getPerLocaleConfiguration().getNavigatorManager().getViewTopicNavigatorIndex(getCurrentNavigatorSet());
    }

    /** Is javascript supported in the current page? Always NO in help beans */
    public Boolean getJavascriptSupport() { return Boolean.FALSE; }
    
    /** Set the user state for the request */
    public void setUserState(UserState userState) { _userState = userState; }
    
    /** Set the currently selected navigator */
    public void setSelectedNavigator(OHWNavigator nav) { _selectedNavigator = nav; }

    /**
     * Retrieves a mime type from ServletContext.
     * @param filename The name of the file.
     * @return The mime type or null.
     */
    public String getMimeType(String filename) {
        // A context built from the request alone has no ServletContext, so it reports no mime
        // type.
        if(_servletContext == null) return null;
        return _servletContext.getMimeType(filename);
    }

    
    /**
     * This method is TRUE when the requesting browser was not recognized.
     */
    public boolean getRenderSpecial() {
        return !_isKnownBrowser;
    }
    
    /** Holder of info about the current navigator. */
    public class CurrentNavigatorInfo {
        /** Private version of current nav state */
        private String _stateString;
        
        /** Private version of current page description */
        private String _descString;
        
        public Map getState() {
            // A navigator whose state is global shares one map across all navigator sets.
            // Otherwise the map is keyed by the selected set id and the navigator index that the
            // user state holds for that set. Both branches need setUserState to have been called
            // first.
            if (getNavigatorBean().getRealNavigator().isStateGlobal()) {
                return _userState.getGlobalState();
            } else {
                // The bean's own index is used, so a stale index in the user state still selects
                // the state of the navigator that getNavigatorBean falls back to.
                return _userState.getNavigatorState(_navSet(), getNavigatorBean().getId());
            }
        }
        
        public String getStateAsString() {
            // The string is computed once per context and kept for later calls, so it reflects the
            // navigator and request map at the time of the first call. Changing the user state or
            // the selected navigator afterwards does not refresh it.
            if (_stateString == null) {
                // Not cached.
                _stateString = getNavigatorBean().getRealNavigator().getCurrentStateAsString(getReq());
            }
            return _stateString;
        }
        
        public String getPageDescription() {
            // Cached on first use in the same way as the state string, so later changes to the
            // request map are not reflected.
            if (_descString == null) {
                // Not cached.
                _descString = getNavigatorBean().getRealNavigator().getPageDescription(getReq());
            }
            return _descString;
        }
        
        /**
         * Returns the list of site navigation help links for the current navigator
         */
        public List getSiteNavigationLinks() {
            // The enclosing context is passed in so that the navigator can read configuration and
            // request data from it.
            return getNavigatorBean().getRealNavigator().generateLinkHelp(OHWContext.this);
        }
        
        public Map getData() {
            return getNavigatorBean().getRealNavigator().getData();
        }
        
        public Map getResource() {
            return getNavigatorBean().getRealNavigator().getResource();
        }
        
        /* Retrieves the current navigator info (calls UserState.getSelectedNavigatorForNavSet() under the hood) */
        public NavigatorBean getNavigatorBean() {
            NavigatorSetBean currentNavSet = getCurrentNavigatorSet();
            String currentNavSetId  = currentNavSet.getId();
            // The user state keeps a separate selected navigator index for each navigator set,
            // keyed by the set id.
            int currentNavId    = getUserState().getSelectedNavigatorForNavSet(currentNavSetId);
            List navigatorBeans = currentNavSet.getNavigators();
            
            // A negative index or one past the end of the list, for example 3 when the set has
            // three navigators, makes this return the first navigator instead of throwing. An
            // empty navigator list still fails at get(0).
            if(currentNavId >= navigatorBeans.size() || 
               currentNavId < 0) {
                // Fall back to the first navigator when the user state
                // holds a stale index of the selected navigator.
                return (NavigatorBean)navigatorBeans.get(0);
            }
            return (NavigatorBean)navigatorBeans.get(currentNavId);
        }
        
        /**
         * This reads the user state directly, so it fails if setUserState has not been called.
         */
        private String _navSet() { return _userState.getSelectedNavSetId(); }
        private int _navId() { return _userState.getSelectedNavigatorForNavSet(_navSet());
        }
  } 

}
