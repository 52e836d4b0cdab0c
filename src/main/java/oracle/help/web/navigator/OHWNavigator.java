package oracle.help.web.navigator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.help.common.navigator.BaseNavigator;
import oracle.help.web.OHWContext;
import oracle.help.web.config.PerLocaleConfiguration;

/**
 * Navigator interface for web navigators.
 * This interface is used to display a navigator.
 * 
 */

public interface OHWNavigator extends BaseNavigator
{
  /**
   * Initialize Navigator data structures.
   * 
   * @param configuration the configuration for the OHW on
   * a particular locale.
   */
  public void initNavigator(PerLocaleConfiguration configuration);

  /**
   * Get all data used to render this navigation.
   * Each navigator has a preference of how to
   * organize its data, so this method
   * should return a map with any keys that make
   * sense to that navigator.  For example, searchNavigator
   * will contain a Query result list.
   * 
   * @return data to render navigation.
   * 
   * TODO make data organized in a comprehensible way, 
   * rather than arbitrarily left to the navigator implementor.
   * 
   */
  public Map getData();

  /**
   * Get the initial state map.
   * 
   * @return the initial map for this navigator.
   */
  public Map getInitialState();

  /**
   * Get String representation of the current state.
   * 
   * @param currentState current state map
   * @return String representation of the current state.
   */
  public String getCurrentStateAsString(Map currentState);

  /**
   * Returns a description of the page for the given state map, which has the same shape as the map
   * from getInitialState.
   */
  public String getPageDescription(Map currentState);



  /**
   * Generate all the link help for the page.  
   * 
   * @param oc context for this request
   * @return the List of linkHelp.
   */
  public List generateLinkHelp(OHWContext oc);


  /**
   * Update an existing state with a new session state.
   * 
   * @param currentState current state
   * @param sessionState current session state
   * @param isGlobalState new destination, if global
   */
  public void updateState(Map currentState, Map sessionState,
                          boolean isGlobalState);
  

  /**
   * Update an existing state with a new request state.
   * 
   * @param currentState current state
   * @param sessionState current session state
   * @param requestState current request state
   * @param oc the OHW context
   */
  public void updateRequestState(Map currentState, Map sessionState,
                                 Map requestState, OHWContext oc);

  /**
   * Whether state changes should be propagated globally.
   * 
   * @return whether state changes should be propagated globally
   */
  public boolean isStateGlobal();

  /**
   * Display the navigator.
   * 
   * 
   * @param oc the OHW context for this request
   * @param req the servlet request
   * @param res the servlet response
   * 
   * 
   * @throws IOException if writing the navigator fails
   * @throws ServletException if writing the navigator fails
   */
  public void displayNavigator(OHWContext oc,
                               HttpServletRequest req,
                               HttpServletResponse res
                               ) throws IOException, ServletException;

  /**
   * Get the internationalized resources for the navigator.
   * 
   * @return the resources for this navigator in the correct 
   * language.
   */
  public Map getResource();
}
