/*
 * Stores the UserState as an attribute of the HTTP session; only saveState creates a session, so
 * loading before any save returns null.
 */
package oracle.help.web.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the user's state in the HTTP session.
 */
public class SessionBasedStateManager implements StateManager
{
  public static final SessionBasedStateManager INSTANCE = new SessionBasedStateManager();

  private static final String _STATE_KEY = "oracle.help.web.state.UserState";

  private SessionBasedStateManager()
  {
  }

  public UserState loadState(HttpServletRequest req)
  {
    HttpSession session = req.getSession(false);
    return (session == null) ? null : (UserState) session.getAttribute(_STATE_KEY);
  }

  public void saveState(UserState state, HttpServletRequest req, HttpServletResponse resp)
  {
    // Creates the session when the request has none.
    req.getSession(true).setAttribute(_STATE_KEY, state);
  }
}
