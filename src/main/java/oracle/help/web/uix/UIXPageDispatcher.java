package oracle.help.web.uix;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.help.web.OHWContext;

/**
 * Dispatches the pages of the servlet. The dispatcher is stored for each request's OHWContext,
 * so that code holding only the context can find it; a page gets the context as the request
 * attribute "ohw".
 */
public class UIXPageDispatcher
{
  private static final String _CONTEXT_ATTRIBUTE = "ohw";

  // context -> dispatcher; entries go when their context does
  private static final Map _instances = Collections.synchronizedMap(new WeakHashMap());

  private final HttpServlet _servlet;

  public UIXPageDispatcher(HttpServlet servlet)
  {
    _servlet = servlet;
  }

  public void storeInstance(OHWContext context)
  {
    // Until this is called for a context, getInstance returns null for it.
    _instances.put(context, this);
  }

  public static UIXPageDispatcher getInstance(OHWContext context)
  {
    return (UIXPageDispatcher) _instances.get(context);
  }

  /**
   * Forwards the request to a page of the web application.
   *
   * @param page the context-relative path of the page
   */
  public void forward(OHWContext context,
                      HttpServletRequest req,
                      HttpServletResponse resp,
                      String page)
    throws IOException, ServletException
  {
    // Set before forwarding so the page can read the context.
    req.setAttribute(_CONTEXT_ATTRIBUTE, context);
    // page must be a path starting with '/', as the servlet API requires.
    _servlet.getServletContext().getRequestDispatcher(page).forward(req, resp);
  }
}
