package oracle.help.web;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.share.url.EncoderUtils;
import oracle.cabo.share.util.CaboHttpUtils;
import oracle.cabo.share.util.ContextUtils;
import oracle.help.web.config.GlobalConfiguration;
import oracle.help.web.config.parser.ConfigParseException;
import oracle.help.web.config.parser.OHWParser;
import oracle.help.web.data.BookBean;
import oracle.help.web.data.NavigatorBean;
import oracle.help.web.data.NavigatorSetBean;
import oracle.help.web.navigator.NavigatorManager;
import oracle.help.web.navigator.OHWNavigator;
import oracle.help.web.state.CookieBasedStateManager;
import oracle.help.web.state.SessionBasedStateManager;
import oracle.help.web.state.StateManager;
import oracle.help.web.state.UserState;
import oracle.help.web.uix.UIXPageDispatcher;
import oracle.help.web.util.AuxiliaryPageDispatcher;
import oracle.help.web.util.LinkUtils;
import oracle.help.web.util.OHWDispatcher;
import oracle.help.web.util.OHWUtils;
import oracle.help.web.util.StringUtils;

/**
   This is the servlet container entry point and the main
   "controller" servlet in OHW framework.

*/
public class OHWController extends HttpServlet
{
  private GlobalConfiguration _config = null;
  private UIXPageDispatcher _uixDispatcher = null;

  private static String _OHW_VERSION = "unknown";

  public static String sGetOHWVersion()
  {
    return _OHW_VERSION;
  }

  private static final String OHW_CONFIG_KEY     =
  "oracle.help.web.global_configuration";
  // Required servlet init parameter for the (context-relative) path or
  // the absolute URL to the OHW framework master config file
  private static final String OHW_CONFIG_PARAM_NAME =
  "ohwConfigFileURL";
  private static final String OHW_CONFIG_BOOK_EXT =
  "ohwBookExtensionClasses";
  private static final String _IHELP_PARSER_CLASS =
  "oracle.help.ihelp.IHelpBookExtension";

  private static final String _PARAM_STATE_MANAGER   = "statemanager";
  private final static String _PARAM_COOKIE_EXPIRE   = "cookieexpiration";
  private final static String _VAL_SM_COOKIE         = "cookie";
  private final static String _VAL_SM_SESSION        = "session";

  private static final String _TOPICS_REQUEST_PREFIX = "/topics/";
  private static final String _WEBAPP_FILE_REQUEST_PREFIX = "/webapp/";
  private static final String _WEBAPP_REQUEST_SUBDIR = "/ohw_resources";
  private static final long _YEAR_IN_MILLIS = (long) 365 * 24 * 3600 * 1000;

  /**
     Servlet init method.
  */
  public void init(ServletConfig config)
  {
    try
    {
      super.init(config);

      // Get OHW_VERSION value
      Package pack = this.getClass().getPackage();
      String version = pack.getImplementationVersion();

      if (version != null)
      {
        _OHW_VERSION = version;
      }
      else
      {
        // Without a manifest version a timestamp value is used, so each servlet start gets a
        // different version string.
        _OHW_VERSION = "u-" + System.currentTimeMillis();
      }

      _createOHWConfiguration(config);

      // Create the UIX page dispatcher
      _uixDispatcher = new UIXPageDispatcher(this);

    }
    catch (Exception e)
    {
      config.getServletContext().log(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
     Called when servlet instance is taken out of service.
  */
  public void destroy()
  {
    super.destroy();
    _config = null;
  }  



  /**
     Main controller method.
  */
  protected void go(HttpServletRequest req, HttpServletResponse resp)
                    throws ServletException, IOException
  {
    // check if configuration was created
    if ( _config == null )
    {
      // the configuration is null - we've had configuration error and
      // we pretty much don't have a chance to show error page successfully...

      OHWContext oCtx = new OHWContext( req );

      // The dispatcher needs the context stored before any page is dispatched, even the error
      // page.
      _uixDispatcher.storeInstance( oCtx );

      // dispatch the configuration error page

      AuxiliaryPageDispatcher.dispatchConfigurationErrorPage( oCtx,
                                   req,
                                   resp,
                                   "OHW configuration file error detected. " +
                                   "Please contact the system administrator."
                                                         );
      return;
    }

    Map parameterMap = null;

    // Build the parameter map and build the OHW context. For inline
    // pages the parameters are taken from the static path instead of
    // the request parameters.
    if (LinkUtils.isInlinePage(req))
    {
      parameterMap = LinkUtils.getParametersFromStaticPath(req.getPathInfo());
    }
    else
    {
      parameterMap = _generateParameterMap(req);
    }

    OHWContext oCtx = createOHWContext(req, parameterMap);

    UserState requestState = getPreviousUserState(parameterMap,
                                                  req,
                                                  oCtx);

    // Store UserState in the OHWContext
    oCtx.setUserState(requestState);

    /* Process the auxiliary pages: aLink popup and
       accessibility link description.
    */
    // accessibility:
    String aLinkTopic = StringUtils.getSingletonString(parameterMap.get("aLinkTopic"));

    if (aLinkTopic != null && !"".equals(aLinkTopic))
    {
      // we have a request for the auxiliary a-link page
      // dispatch it...
      AuxiliaryPageDispatcher.dispatchALinkPage(oCtx, req, resp,
                                  oCtx.getLibrary().getAssociativeLink(aLinkTopic),
                                  parameterMap);
      return;
    }

    // accessibility:
    String accLinkDesc = StringUtils.getSingletonString(parameterMap.get("accLinkDesc"));

    if (accLinkDesc != null && !"".equals(accLinkDesc))
    {
      // we have a request that is asking for acc link description retrieval

      resp.setContentType("text/plain");

      String accDesc = (String) oCtx.getResource().get(accLinkDesc);
      if (accDesc == null)
      {
        accDesc = (String) oCtx.getResource().get("acc_no_desc");
      }

      PrintWriter pw = resp.getWriter();
      // Writing a null value through PrintWriter.write throws, so the acc_no_desc resource must
      // exist for unknown keys.
      pw.write(accDesc);
      pw.close();
      return;
    }

    /**
     * If the path matches the topic content prefix, we're showing
     * topic content
     */
    String reqPathInfo = req.getPathInfo();

    if (reqPathInfo != null && reqPathInfo.startsWith(_TOPICS_REQUEST_PREFIX))
    {
      if (reqPathInfo.length() > _TOPICS_REQUEST_PREFIX.length())
      {
        goTopicContent(oCtx, req, resp,
                  reqPathInfo.substring(_TOPICS_REQUEST_PREFIX.length())
                       );
      }
      else
      {

        AuxiliaryPageDispatcher.dispatchNoTopicPage(oCtx, req, resp);

        return;
      }
    }
    else if (reqPathInfo != null && reqPathInfo.startsWith(_WEBAPP_FILE_REQUEST_PREFIX))
    {
      // the path segment after the webapp prefix is skipped; the rest is
      // the requested resource path

      URL toServe = null;

      // The search starts after "/webapp/", so cut marks the slash ending the segment that
      // follows; for "/webapp/myapp/img/a.gif" the resource path is "/img/a.gif". Without a second
      // slash cut is -1 and nothing is served.
      int cut = reqPathInfo.indexOf('/', _WEBAPP_FILE_REQUEST_PREFIX.length());

      if (cut> 0)
      {
        // in some cases there would be missing web app name after webapp
        // prefix. In such cases there is nothing to do.

        String requestedWebappResourcePath = reqPathInfo.substring(cut);

        // Any path containing ".." is refused outright, so nothing outside the ohw_resources
        // subtree can be reached through this prefix; toServe stays null and the not-found text is
        // sent.
        if (requestedWebappResourcePath.indexOf("..") != -1)
        {
          // some client is playing games with us - let's just ignore his request
          // as we don't know what he's talking about
        }
        else
        {
          String requestedWebappPath = _WEBAPP_REQUEST_SUBDIR +
                                          requestedWebappResourcePath;

          // First look in WAR
          toServe = ContextUtils.getResource(
                                   getServletContext(),
                                   requestedWebappPath
                                       );

          // If it's a directory, ignore it
          if (toServe != null)
          {
            // Only file URLs can be checked for being a directory; a directory found in the WAR is
            // dropped so the classpath lookup below gets a chance instead.
            if (("file").equals(toServe.getProtocol()))
            {
              File toServeFile = new File (toServe.getPath());
              if ( toServeFile.isDirectory() )
              {
                toServe = null;
              }
             }
          }
      

          // last resort - look in the classpath.
          if ( toServe == null )
          {
            toServe = OHWUtils.getWebappResourceFromClasspath(
                                                 requestedWebappPath
                                                       );
          }
        }
      }
      
      if ( toServe != null )
      {
         // if we've been able to find the resource, serve it;
         // if not, we're sending an error for the moment

         URLConnection uconn = toServe.openConnection();

         // obtain the content type, and make sure it's set.
         String sContentType = uconn.getContentType();
         sContentType = _fixContentType(toServe, sContentType);
         resp.setContentType(sContentType);


         // Now we need to set up some headers to tell the
         // client that it's ok to cache this resource.

         resp.setHeader("Cache-Control", "public");
         // The expiry is set one year ahead; _YEAR_IN_MILLIS is computed in long because
         // 365*24*3600*1000 is about 3.15e10 and would overflow an int.
         resp.setDateHeader("Expires", System.currentTimeMillis() +
                            _YEAR_IN_MILLIS);

         int len = uconn.getContentLength();
         // getContentLength returns -1 when unknown, so the header is set only for a positive
         // length and the container decides otherwise.
         if ( len > 0 )
         {
           //tell the response output how much they're getting
           resp.setContentLength(len);
         }

         OutputStream os = resp.getOutputStream();
         InputStream is = new BufferedInputStream(uconn.getInputStream());
         try
         {
           int nextByte;
           // The loop copies byte by byte; the BufferedInputStream keeps this from becoming one
           // read call on the connection per byte.
           while( (nextByte = is.read()) >= 0 )
           {
             os.write(nextByte);
           }
         }
         finally
         {
           is.close();
         }

         os.close();
         return;
      }
      else
      {
        // we have no resource to serve, so just send an error page

         resp.setContentType("text/plain");
         resp.getWriter().println("webapp resource not found: " + reqPathInfo);
         return;
      }
    }
    else
    {
       int reqEventID = updateStateFromRequest(req, resp, oCtx,
                                               requestState , parameterMap);

       // save the updated state
       getStateManager().saveState( requestState, req, resp );

       // Determine what type of event occurred from the request.

      if ( reqEventID == REQUEST_EVENT.CASE_REDIRECT )
      {
         _redirectToNavigator(
                              oCtx,
                              parameterMap,
                              req,
                              resp
                              );
      }
      else if ( reqEventID == REQUEST_EVENT.CASE_DISP_NAVIGATOR )
      {
        NavigatorBean navBean = oCtx.getNav().getNavigatorBean();
        OHWNavigator realNav = navBean.getRealNavigator();

        Map globalState = Collections.unmodifiableMap( oCtx.getNav().getState() );

        realNav.updateRequestState( oCtx.getReq(),
                                    parameterMap, globalState, oCtx );

        realNav.displayNavigator( oCtx, req, resp );

      }
    }
  }

  /**
   * Content-only dispatching of topic page based on topic ID.
   *
  */
  protected void goTopicContent(OHWContext oCtx, HttpServletRequest req, HttpServletResponse resp, String topicID)
                    throws ServletException, IOException
  {
    // The map is rebuilt from the request parameters even for inline pages, whose parameters go
    // otherwise reads from the static path.
    Map parameterMap = _generateParameterMap( req );

    OHWDispatcher.dispatchTopicContent( oCtx, oCtx.getRequestURI(),
                                        parameterMap, req, resp, topicID);

  }

  /**
   * Small worker method, which falls back to the servlet context's
   * MIME type when the content type is missing or unknown.
   *
  */
  private String _fixContentType(URL resourceURL, String desired)
  {
    String returnValue = desired;

    // "content/unknown" is what URLConnection reports when it cannot guess a type, so it is
    // treated like null and the servlet context's MIME mapping by name is used; the result may
    // still be null.
    if (returnValue == null || "content/unknown".equals(returnValue) )
    {
      ServletContext myCtx = getServletContext();
      returnValue = myCtx.getMimeType(resourceURL.toExternalForm());
    }

    return returnValue;
  }

  // helper method that returns the navigator manager for the context's configuration.
  private NavigatorManager _navManager(OHWContext oCtx)
  {
    return oCtx.getPerLocaleConfiguration().
     getNavigatorManager();
  }

   /**
     This is a helper routine that will update state map for given
     navigator.
   */                                                             
  private void _updateStateForNavigator( OHWContext oCtx,
                                         String navSetID,
                                         int navID,
                                         Map request,
                                         boolean bInitalState )
  {

    NavigatorManager navMan = _navManager(oCtx);

    NavigatorSetBean navSet = navMan.getNavigatorSetById(navSetID);

    List navigators = navSet.getNavigators();

    NavigatorBean navBean = null;

    // An out-of-range index, including the -1 produced for an unparseable id, falls back to the
    // first navigator, so the set must hold at least one navigator or get(0) throws.
    if (navID < navigators.size() && navID >=0)
    {
      navBean = (NavigatorBean) navigators.get(navID);
    }
    else
    {
      // user is trying to go to the (currently) nonexistent navigator
      // just grab the 0th one
      navBean = (NavigatorBean) navigators.get(0);
    }

    // Get the REAL navigator and navigator instance state from context
    OHWNavigator oNav = navBean.getRealNavigator();
    Map currentPositionState;

    // Navigators with global state all share one map in UserState; others keep a map per navigator
    // set and index.
    if ( oNav.isStateGlobal() )
    {
      currentPositionState = oCtx.getUserState().getGlobalState();
    }
    else
    {
      currentPositionState = oCtx.getUserState().
                               getNavigatorState(navSetID , navBean.getId());
    }

    // update or initialize the state
    oNav.updateState(currentPositionState, request, bInitalState);
  }

  /**
     Main "dispatcher" method that modifies user state(s) based on
     the request parameters contained in _request_.

     @return REQUEST_EVENT constant identifying the branch to take
     
  */
  protected  int updateStateFromRequest(HttpServletRequest request,
                                             HttpServletResponse response,
                                             OHWContext oCtx,
                                             UserState requestState,
                                             Map requestParameterMap)
  {
     /* Control flow is more complex because of the "topic"
     parameter handling
    */

    String topicID = _getString(requestParameterMap , "topic");

    // A "topic" parameter overrides every other navigation parameter: the request is rebuilt with
    // only vtTopicId and the optional vtAnchor, locale and group, and the view-topic navigator is
    // always shown directly without a redirect.
    if (topicID != null)
    {
      // Dealing with the external URL, we need to make the
      // appropriate navigator the current one, and find the
      // correct book to open.

      // get the navigator set that relates to this topic
      BookBean target = oCtx.getLibrary().getBookForTopicId(topicID);
      
      NavigatorSetBean topicNavSet = null;
      
      if (target != null)
      {
        topicNavSet = _navManager(oCtx).getNavigatorSetForBook(target);
      }
      else
      {
        // When no book owns the topic, the first navigator set is used, so at least one navigator
        // set must be configured.
        topicNavSet = (NavigatorSetBean)
                        _navManager(oCtx).getNavigatorSets().get(0);
      }
      
      String topicNavSetId = topicNavSet.getId();

      // update the selected nav set ID to that nav set
      requestState.setSelectedNavSetId(topicNavSetId);

      // select the view topic navigator of the nav set
      int topicNavIdx = oCtx.getPerLocaleConfiguration().
                                          getNavigatorManager().
                                          getViewTopicNavigatorIndex(topicNavSet);



      // set up the requested nav to be selected in the nav set.

      requestState.setSelectedNavigatorForNavSet(topicNavSetId, topicNavIdx);

      // create a map of values, whose sole job will be to indicate where we
      // should start.  That location is found in the "vtTopicId" value.

      Map newRequestParameterMap = new HashMap();

      newRequestParameterMap.put("vtTopicId", new String[]{topicID});

      String vtAnchorID = _getString(requestParameterMap , "vtAnchor");

      if (vtAnchorID != null && !"".equals(vtAnchorID))
      { 
        newRequestParameterMap.put("vtAnchor" , new String[] {vtAnchorID});
      }

      // put the locale value from the incoming request into the new
      // request paramter map.  likewise with group value.

      String localeValue = _getString( requestParameterMap, "locale");

      if (localeValue != null && !"".equals(localeValue) )
      {
        newRequestParameterMap.put("locale", new String[] {localeValue} );
      }

      String groupValue = _getString( requestParameterMap, "group");

      if(groupValue != null && !"".equals(groupValue) )
      {
        newRequestParameterMap.put("group", new String[]{groupValue});
      }

      _updateStateForNavigator( oCtx, topicNavSetId, topicNavIdx,
                                newRequestParameterMap, false );

      // selected navigator is now the viewTopic nav
      return REQUEST_EVENT.CASE_DISP_NAVIGATOR;
    }

    String eventName = _getString(requestParameterMap, "event");

    String eventSrc  = _getString(requestParameterMap, "source");

    String oldNavID  = _getString(requestParameterMap , "oldNavId");

    String navID     = _getString(requestParameterMap , "navId");

    String oldNavSetID  = _getString(requestParameterMap , "oldNavSetId");

    String navSetID     = _getString(requestParameterMap , "navSetId");

    //First, not all of the ids in the request are real.  If they're not
    // get rid of them
    NavigatorManager navMan = _navManager(oCtx);

    // Ids that name no configured navigator set are cleared here so the checks below treat them as
    // absent; a null id also ends up null.
    if (navMan.getNavigatorSetById(oldNavSetID) == null)
    {
      oldNavSetID = null;
    }

    if (navMan.getNavigatorSetById(navSetID) == null)
    {
      navSetID = null;
    }


    // "No navigation set in URL" case: just select the 1st NavigatorSet
    // and 1st navigator in its navigator list.
    if ((navSetID == null) || (navID == null))
    {
      String id = ((NavigatorSetBean)_navManager(oCtx).
        getNavigatorSets().get(0)).getId();
      
      requestState.setSelectedNavSetId(id);
      
      requestState.setSelectedNavigatorForNavSet(id, 0);
      
      return REQUEST_EVENT.CASE_REDIRECT;
    }

    boolean resetOldNavigator = false;
    boolean initNewNavigator = false;
    int currentNavID = -1;
    // A nav-set switch is recognised only from a switchApp event sourced by the navSetId control
    // whose old set differs from the new one; the new set's previously selected navigator is kept.
    if ("switchApp".equals(eventName) && "navSetId".equals(eventSrc) &&
      oldNavSetID != null && !oldNavSetID.equals(navSetID) )
    {
      // for App switch events grab the selected nav in new navset
      currentNavID = requestState.getSelectedNavigatorForNavSet(navSetID);
      // we are changing nav sets
      resetOldNavigator = true;
      // we don't want new navigator to update its state - it's not quite initialized.
      initNewNavigator = true;
    }
    else   // we are getting the right nav
    {
      // For any other request the old set id, when valid, wins over the submitted one, so a navId
      // is always interpreted within the set the page was rendered for.
      navSetID = (oldNavSetID != null) ? oldNavSetID : navSetID;

      currentNavID = _getNavIndex(oCtx, navID);
    }
    
    // adjust our new state in response.
    requestState.setSelectedNavSetId(navSetID);

    requestState.setSelectedNavigatorForNavSet(navSetID, currentNavID);

    // update the state for the navigators
    if( ((navSetID.equals(oldNavSetID) || (oldNavSetID == null))) &&
        ((navID.equals(oldNavID) || (oldNavID == null)))
      )
    {
      // the navigator did not change, so only the current navigator state
      // is updated.
      _updateStateForNavigator(oCtx, navSetID, currentNavID, requestParameterMap, false);
    }
    else  // The nav IDS aren't identical/correct, so we should be updating both.
    {
      // Changing navigator always ends in a redirect, so the new selection appears in the URL
      // rather than in the POST body.
      resetOldNavigator = true;

      // The old navigator updates first with the submitted parameters so it keeps the user's last
      // input before the new one is initialised.
      int currentOldNavID = _getNavIndex(oCtx, oldNavID);

      // allow oldNavigator to take over the state
      if ( currentOldNavID != -1 )
      {
        _updateStateForNavigator(oCtx, oldNavSetID, currentOldNavID,
                                 requestParameterMap, false);
      }

      // initialize the new navigator unless we're switching nav sets
      if (!initNewNavigator)
      {
        _updateStateForNavigator(oCtx, navSetID, currentNavID, requestParameterMap, true);
      }
    }

    if (resetOldNavigator)
    {
      // redirect to the newly selected navigator
      return REQUEST_EVENT.CASE_REDIRECT;
    }
    else
    {
      //normal behavior


      return REQUEST_EVENT.CASE_DISP_NAVIGATOR;
    }
  }

  /**
     Creates and updates the user state for the current request.</p>

     First, it checks the most recent user navigator state, and if it
     does not exist ( first call ), or user state's locale,group
     differ from request's locale,group - it creates new user state
     objects for each navigator.</p>

     If user state's locale matches request locale and group matches
     request group, it retrieves the current state, validates its
     navigator selection, and uses it.

   If user's request contains eventName = "resetState": regardless
   what the current state is it throws away current state and creates
   new state.

     @param eventParams map of request parameters
     @param req HTTP request
     @param oCtx OHWContext instance associated with this request
     @return user's navigator state given request's locale,group params
             and current system configuration

  */
  protected UserState getPreviousUserState(Map eventParams,
                                           HttpServletRequest req,
                                           OHWContext oCtx)
  {
    UserState us = null;

    String eventName = StringUtils.getSingletonString(eventParams.get("event"));

    boolean resetState = "resetState".equals(eventName);

    if (!resetState)
    {
      us = getStateManager().loadState(req);
    }

    // The internal "no group" marker is compared as an empty string, the same value that a null
    // user group becomes below, so both count as the same group.
    String oldStateGroup = "";
    if ( us != null )
    {
      String oldGroup = us.getStateGroup();

      if ( oldGroup != null &&
           !UserState.GROUP_NONE.equals(oldGroup) )
      {
        oldStateGroup = oldGroup;
      }
    }

    String currentStateGroup = oCtx.getUserSpecifiedGroup();

    if ( currentStateGroup == null )
    {
      currentStateGroup = "";
    }


    // no user state, it must have been expired or it didn't
    // exist in the first place.
    // or user state exists but it is for different locale.
    // or user state exists but it has been requested for
    // different group.
    // or event is reset requested
    // -- 'create' default .
    if ( us == null ||
         !us.getStateLocale().toString().
           equals( oCtx.getLocale().toString() ) ||
         !oldStateGroup.equals( currentStateGroup ) ||
         resetState
       )
    {
      // create new state

      us = new UserState();

      // select the 1st navigator of the 1st navigator set

      String id = ((NavigatorSetBean)oCtx.getNavigatorSets().get(0)).getId();

      us.setSelectedNavSetId(id);

      us.setSelectedNavigatorForNavSet(id, 0);

      // Create default initial navigator state
      for ( Iterator nsi = oCtx.getNavigatorSets().iterator();
            nsi.hasNext(); )
      {
        NavigatorSetBean nsb = (NavigatorSetBean) (nsi.next());

        String nsid = nsb.getId();
        for (Iterator nbi =  nsb.getNavigators().iterator();
             nbi.hasNext(); )
        {
          NavigatorBean nb = (NavigatorBean)(nbi.next());
          OHWNavigator onav  = nb.getRealNavigator();
          // EMPTY_MAP is only a placeholder; both branches replace it with the state map that
          // putAll then fills.
          Map state = Collections.EMPTY_MAP;
          if ( onav.isStateGlobal() )
          {
            state = us.getGlobalState();
          }
          else
          {
            state = us.getNavigatorState(nsid, nb.getId());
          }

          // each navigator defines its own initial state
          state.putAll( onav.getInitialState() );
        }
      }

      // init state locale and state group
      us.setStateLocale( oCtx.getLocale() );
      // This stores the raw user group, possibly null, whereas the comparison above uses "" for
      // null; a loaded null group also compares as "", so the two still match.
      us.setStateGroup( oCtx.getUserSpecifiedGroup() );
    }
    else // the new state and old state are congruent
    {
      // get rid of the navigator state that no longer exists.
      NavigatorManager navman = _navManager(oCtx);

      NavigatorSetBean navSet = navman.getNavigatorSetById(
                                           us.getSelectedNavSetId()
                                                          );

      if (navSet == null)
      {
        navSet = (NavigatorSetBean) navman.getNavigatorSets().get(0);
        us.setSelectedNavSetId(navSet.getId());
      }

      // A saved navigator index past the end of the current set, for instance after configuration
      // changes, is reset to the first navigator.
      if (us.getSelectedNavigatorId() >= navSet.getNavigators().size() )
      {
        us.setSelectedNavigatorForNavSet(navSet.getId(), 0);
      }
    }

    return us;
  }

  /**
   * Used as a 'pluggable' wrapper for state management.
   *
  */
  protected StateManager getStateManager()
  {

    StateManager returnValue = null;
    // right now the Cookie State manager is a singleton

    String sType = this.getConfigurationParameter( _PARAM_STATE_MANAGER );


    // anything other than "cookie" (null etc) implies the default;

    if ( _VAL_SM_COOKIE.equals( sType ) )
    {
      // The cookie manager is shared by every request; the session manager is used for any other
      // value, including a missing parameter.
      CookieBasedStateManager instance = CookieBasedStateManager.sharedInstance();

      if (!instance.expirationChecked())
      {
        String sExDuration = getConfigurationParameter( _PARAM_COOKIE_EXPIRE );

        int theDuration = -1;

        if ( sExDuration != null )
        {
          try
          {
            theDuration = Integer.parseInt(sExDuration);
          }
          catch (NumberFormatException nfe)
          {
            getOHWConfiguration().getLogger().
              errorUnexpectedException(nfe);
          }  
        }
        instance.setExpiration(theDuration);
      }

      returnValue = instance;
    }
    else  // this is the default and the final case
    {
      returnValue = SessionBasedStateManager.INSTANCE;
    }

    return returnValue;
  }

  /**
     Creates a new <code>OHWContext</code> for the current request.

     @param req HTTP request
     @param eventParams map of request parameters
     @return <code>OHWContext</code>
  */
  protected OHWContext createOHWContext(HttpServletRequest req, Map eventParams)
  {
    GlobalConfiguration gCfg = getOHWConfiguration();
    OHWContext oCtx = new OHWContext(gCfg, eventParams, req, getServletContext());

    // Store active OHWContext instance
    _uixDispatcher.storeInstance(oCtx);

    return oCtx;
  }

  /**
     HTTP GET processing convenience method; its only
     duty is to delegate work to <code>go</code> method.
  */
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
                       throws ServletException, IOException
  {
    go(req,resp);
  }

  /**
     HTTP POST processing convenience method; its only
     duty is to delegate work to <code>go</code> method.
  */
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
                       throws ServletException, IOException
  {
    go(req,resp);
  }

  /**
     Returns the root GlobalConfiguration for this OHW instance
  */
  protected final GlobalConfiguration getOHWConfiguration()
  {
    return _config;
  }

  protected final String getConfigurationParameter(String paramName)
  {
    // This dereferences the configuration, so it must not be called while _config is null, as
    // after a failed init or after destroy.
    return (String) getOHWConfiguration().getParameters().get(paramName);
  }

  /**
     Initializes the configuration for this OHW instance.
  */
  private void _createOHWConfiguration(ServletConfig config)
                       throws ServletException
  {

     // Load the main OHW configuration
    ServletContext context = getServletContext();

    String pathOrURL = config.getInitParameter( OHW_CONFIG_PARAM_NAME );

    if (pathOrURL == null || pathOrURL.length() == 0)
    {

      context.log("Required servlet init parameter " +
                   OHW_CONFIG_PARAM_NAME + " not found!");
    }
    else
    {
      // Resolve the path or URL

      URL url = null;
      OHWParser parser = null;

      try
      {
        // A leading slash means a context-relative path resolved through the servlet context;
        // anything else must be a full URL.
        if ( pathOrURL.startsWith("/") )
        {
             // handle context-relative paths
             url = _getResource(pathOrURL);
        }
        else
        {
             // assume fully-qualified URL
             url = new URL( pathOrURL );
        }

        parser =  new OHWParser(url, config);

      }
      catch (MalformedURLException mue)
      {
        String errMsg = "Critical error in OHW configuration.";
        context.log( mue, errMsg );
        System.err.println ( "Critical error in OHW configuration:" + "\n" + mue.getMessage() );
      }

      GlobalConfiguration gCfg = null;

      try
      {
         if ( parser != null )
         {
           gCfg = parser.getGlobalConfiguration();
         }
      }
      catch ( ConfigParseException cpe )
      {
         String errMsg = "Critical error in OHW configuration. " +
                          "Config URL: " + url + " :: ";
         context.log( cpe, errMsg );
         System.err.println ( errMsg + "\n" + cpe.getMessage() );
      }

      // _config is set only on a complete parse, so any earlier failure leaves it null and go
      // shows the error page.
      if ( gCfg != null )
      {
        _config = gCfg;
      }
    }
  }

  /**
     Helper method fetches and returns local resource URL.
  */
  private URL _getResource(String pathOrURL)
  {
    URL url = null;
    try
    {
      ServletContext context = getServletContext();
      url = ContextUtils.getResource( context, pathOrURL );
      // When the context cannot supply a URL, the real file system path is tried, and it is used
      // only if the file exists.
      if ( url == null )
      {
        String filePath =
              context.getRealPath( pathOrURL );
        if ( filePath !=null )
        {
           File theFile = new File( filePath );
           if ( theFile.exists() )
           {
             url = theFile.toURL();
           }
        }
      }
    }
    catch (MalformedURLException mue) {}
    return url;
  }

   /**
     Invokes proper Navigator, using redirect after POST technique. Called when
     a user navigator POST request is received.

    @param oCtx OHWContext instance for the current request
    @param eventParams event parameters for the current request
    @param req HTTP request
    @param resp OHW response
   */
  private void _redirectToNavigator(OHWContext oCtx, Map eventParams,
                                   HttpServletRequest req,
                                   HttpServletResponse resp)
    throws ServletException, IOException
  {
    UserState uState = oCtx.getUserState();

    boolean isInlinePage = LinkUtils.isInlinePage(req);

    // get the context root and prepare to append ? to it
    StringBuffer redirectURLBuffer = new StringBuffer( oCtx.getFullServletPath() );
    Map staticPathMap = null;

    // Inline pages carry their parameters in a static path instead of a query string, so they are
    // collected into this map and appended together at the end.
    if ( isInlinePage )
    {
      staticPathMap = new HashMap(11, 0.75f);
    }
    else
    {
      // The "/state" segment is appended only to non-inline redirects.
      redirectURLBuffer.append("/state");
    }

    // first part: navigator selection and request parameters

    _appendParam( staticPathMap, redirectURLBuffer, '?', "navSetId",
                  uState.getSelectedNavSetId() );

    _appendParam( staticPathMap, redirectURLBuffer, "navId",
                     String.valueOf( uState.getSelectedNavigatorId() ) );

    String locale = StringUtils.getSingletonString(eventParams.get("locale"));
    if (locale != null && !"".equals(locale))
    {
      _appendParam( staticPathMap, redirectURLBuffer, "locale",
                    EncoderUtils.encodeString( locale, "UTF-8" ) );
    }

    String group = StringUtils.getSingletonString(eventParams.get("group"));
    if (group != null && !"".equals(group))
    {
      _appendParam( staticPathMap, redirectURLBuffer, "group",
                    EncoderUtils.encodeString( group, "UTF-8" ) );
    }

    String vtAnchor = StringUtils.getSingletonString(eventParams.get("vtAnchor"));
    if (vtAnchor != null && !"".equals(vtAnchor))
    {
      _appendParam( staticPathMap, redirectURLBuffer, "vtAnchor",
                    EncoderUtils.encodeString( vtAnchor, "UTF-8" ) );
    }

    // second part: the current navigator's state, except the locale
    for ( Iterator iter = oCtx.getNav().getState().entrySet().iterator();
          iter.hasNext() ; )
    {
      Map.Entry entry = (Map.Entry)iter.next();

      // The locale in navigator state is skipped because it is already written from the request
      // above and would otherwise appear twice.
      if ( !"locale".equals( entry.getKey() ) )
      {
        String encodedState = EncoderUtils.encodeString( (String)entry.getValue(),
                                                         "UTF-8" );
        _appendParam( staticPathMap, redirectURLBuffer,
                      entry.getKey().toString(), encodedState );
      }
    }

    // Add static path only for the static topic pages
    if ( isInlinePage )
    {
      redirectURLBuffer.append( LinkUtils.generateStaticPath(staticPathMap) );
    }

    String redirectURL = redirectURLBuffer.toString();

    // A redirect after POST means a reload repeats only a GET of the new state instead of the
    // submitted form.
    resp.sendRedirect( redirectURL );
  }   

  /**
     Convenience method for appending params (+ processing '?' in
     the first parameter - use '&' when '?' had already been used).
     Should always be called appending at least two parameters ( first
     one (form '?') and second one (form '&').
  */
  private void _appendParam( Map staticPathMap,
                             StringBuffer prefixBuffer, String name, String value)
  {
    _appendParam( staticPathMap, prefixBuffer, '&', name, value);
  }

  /**
     Convenience method for appending params (+ processing '?' in
     the first parameter - use '&' when '?' had already been used).
     Should always be called appending at least two parameters ( first
     one (form '?') and second one (form '&').
  */
  private void _appendParam( Map staticPathMap, StringBuffer prefixBuffer,
                             char separator, String name, String value)
  {
    if ( staticPathMap != null  )
    {
      staticPathMap.put(name, value);
    }
    else
    {
      prefixBuffer.append(separator);
      prefixBuffer.append(name);
      prefixBuffer.append('=');
      prefixBuffer.append(value);
    }
  }

  /**
   * Helper method, get String from property map if it's a non-empty String[]
  */
  private String _getString(Map propMap , String key )
  {
     String returnValue = null;

     Object o = propMap.get(key);

     // Only a String[] with at least one element gives a value; a missing key or any other type
     // gives null, and extra values are ignored.
     if ( o instanceof String[] &&
          ((String[])o).length > 0 )
     {
       returnValue = ((String[])o)[0];
     }
     return returnValue;
  }


  /**
   * Helper method that will generate parameter map.
  */
  private Map _generateParameterMap(HttpServletRequest req)
  {
    Map returnValue = new HashMap();

    Enumeration keys = req.getParameterNames();
    while(keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      String[] values = req.getParameterValues(key);
      String[] decodedValues = null;

      if (values != null && (values.length > 0))
      {
        decodedValues = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
          try
          {
            // If decoding throws, the slot stays null while the key is still stored.
            decodedValues[i] = CaboHttpUtils.decodeRequestParameter(values[i],
                                                                    "UTF-8", null);
          }
          catch (UnsupportedEncodingException uee)
          {
            // Ignore the error, UTF-8 is always a supported encoding
          }
        }

        returnValue.put(key, decodedValues);
      }
    }

    // The map is read-only, so handlers cannot change the parameters other handlers see; the topic
    // branch builds a new map instead.
    return Collections.unmodifiableMap(returnValue);
  }


  /**
   * These codes are what updateStateFromRequest returns and go branches on; CASE_RESPONSE_FIRED
   * has no branch there, so go would send nothing for it.
   */
  private interface REQUEST_EVENT
  {
    // correspond to the case- and if- else- blocks in updateStateFromRequest
    public final static int CASE_REDIRECT = 10;
    public final static int CASE_DISP_NAVIGATOR = 20;
    public final static int CASE_RESPONSE_FIRED = 30;
  }

  // Parses an int, returning -1 for values that can't be parsed
  // (allows null and empty Strings to be handled properly)
  private int _getInt(String value)
  {
    int intValue;

    try
    {
      // Integer.parseInt throws NumberFormatException for null as well as for empty or non-numeric
      // text, so all of these map to -1 here.
      intValue = Integer.parseInt(value);
    }
    catch (NumberFormatException nfe)
    {
      intValue = -1;
    }

    return intValue;
  }

  private int _getNavIndex( OHWContext oCtx , String navID )
  {
    // The literal "v" stands for the view-topic navigator and resolves to the context's current
    // view-topic index; any other value is parsed as an int, so a non-numeric id yields -1.
    return "v".equals(navID)
                            ? oCtx.getCurrentViewTopicNavIndex() : _getInt(navID);
  }
}
