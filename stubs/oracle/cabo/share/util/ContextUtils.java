/*
 * Stand-in for the page framework's servlet context helpers, a library that cannot be had; only
 * the member that the help application calls.
 */
package oracle.cabo.share.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

public class ContextUtils
{
  /**
   * Returns the URL of a context-relative resource, or null when there is none.
   */
  public static URL getResource(ServletContext context, String path)
    throws MalformedURLException
  {
    return context.getResource(path);
  }
}
