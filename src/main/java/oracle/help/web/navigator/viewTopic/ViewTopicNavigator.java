package oracle.help.web.navigator.viewTopic;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.help.web.OHWContext;
import oracle.help.web.navigator.AbstractNavigator;
import oracle.help.web.util.StringUtils;

/**
 * Shows a topic, chosen by its id (vtTopicId) or its encoded file (vtTopicFile), at an anchor
 * (vtAnchor).
 */
public class ViewTopicNavigator extends AbstractNavigator
{
  private static final String[] _STATE_KEYS = { "vtTopicId", "vtTopicFile", "vtAnchor" };

  public ViewTopicNavigator()
  {
    super("vt", "/navigators/viewTopic.uix");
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

  /**
   * A request naming a topic replaces the topic of the state; others leave it.
   */
  public void updateState(Map currentState, Map request, boolean isInitialState)
  {
    if (request.get("vtTopicId") == null && request.get("vtTopicFile") == null)
      return;

    currentState.clear();
    for (int i = 0; i < _STATE_KEYS.length; i++)
    {
      String value = StringUtils.getSingletonString(request.get(_STATE_KEYS[i]));
      if (value != null && !"".equals(value))
        currentState.put(_STATE_KEYS[i], value);
    }
  }

  public void updateRequestState(Map requestData, Map request, Map state, OHWContext oc)
  {
  }
}
