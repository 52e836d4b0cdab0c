package oracle.help.web.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps a user's state from one request to the next.
 */
public interface StateManager
{
  /**
   * @return the state saved for the user of the request, or null when there is none
   */
  public UserState loadState(HttpServletRequest req);

  /**
   * Saves the state; called before the response is written.
   */
  public void saveState(UserState state, HttpServletRequest req, HttpServletResponse resp);
}
