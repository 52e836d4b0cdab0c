package oracle.help.web.navigator.keywordNavigator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.help.web.OHWContext;
import oracle.help.web.navigator.AbstractNavigator;

/**
 * Shows the keyword index of the set's index views.
 */
public class KeywordNavigator extends AbstractNavigator
{
  public KeywordNavigator()
  {
    super("index", "/navigators/index.uix");
  }

  public Map getData()
  {
    return Collections.EMPTY_MAP;
  }

  public Map getInitialState()
  {
    return new HashMap();
  }

  public String getCurrentStateAsString(Map currentState)
  {
    return "";
  }

  public String getPageDescription(Map currentState)
  {
    return null;
  }

  public void updateState(Map currentState, Map request, boolean isInitialState)
  {
  }

  public void updateRequestState(Map requestData, Map request, Map state, OHWContext oc)
  {
  }
}
