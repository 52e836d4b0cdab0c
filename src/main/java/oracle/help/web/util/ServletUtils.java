package oracle.help.web.util;

import javax.servlet.http.HttpServletRequest;

public class ServletUtils
{
  /**
   * Returns the context URI, e.g. /fred, or the empty string for the root context.
   */
  public static String getContextURI(HttpServletRequest req)
  {
    // Servlet containers give "" rather than "/" for the root context.
    return req.getContextPath();
  }
}
