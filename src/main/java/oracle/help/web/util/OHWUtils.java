package oracle.help.web.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import oracle.help.web.OHWContext;
import oracle.help.web.OHWController;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.data.ContentLocationBean;

public class OHWUtils
{
  private static final String _WEBAPP_PREFIX = "/webapp/";

  /**
   * Whether the browser is one whose pages may use frames and scripts: one that names itself
   * Mozilla-compatible or Opera.
   */
  public static boolean isKnownBrowser(HttpServletRequest req)
  {
    // A request without a User-Agent header counts as an unknown browser.
    String agent = req.getHeader("User-Agent");
    return agent != null &&
           (agent.indexOf("Mozilla") != -1 || agent.indexOf("Opera") != -1);
  }

  /**
   * Returns the URI under which the servlet serves a file of the webapp's ohw_resources, such as
   * "/ohw_jslibs/view_topic.js"; the version segment changes with each version, so the file may
   * be cached.
   */
  public static String getWebappResourceUri(OHWContext context, String path)
  {
    // The path must start with a slash: "/help" + "/webapp/" + "2.0" + "/ohw_jslibs/view_topic.js"
    // gives "/help/webapp/2.0/ohw_jslibs/view_topic.js".
    return context.getFullServletPath() + _WEBAPP_PREFIX +
           OHWController.sGetOHWVersion() + path;
  }

  /**
   * Returns the URL of a resource on the classpath, or null.
   */
  public static URL getWebappResourceFromClasspath(String path)
  {
    return OHWUtils.class.getResource(path);
  }

  /**
   * Encodes a URL as the id of the content location holding it, a slash, and its path relative
   * to that location; null when no content location holds it.
   */
  public static String encodeByContentLocation(PerLocaleConfiguration config, String url)
  {
    ContentLocationBean found = null;
    String foundBase = "";
    for (Iterator it = config.getContentLocations().iterator(); it.hasNext(); )
    {
      ContentLocationBean loc = (ContentLocationBean) it.next();
      // Matching compares the external forms as plain strings, so a URL spelled differently from
      // its location, by case or escaping, is not found.
      String base = loc.getURL().toExternalForm();
      // the innermost location wins
      if (url.startsWith(base) && base.length() > foundBase.length())
      {
        found = loc;
        foundBase = base;
      }
    }
    // With base "file:/docs/" and id "doc", "file:/docs/a/b.html" encodes as "doc/a/b.html".
    return (found == null) ? null : found.getId() + "/" + url.substring(foundBase.length());
  }

  /**
   * Decodes what encodeByContentLocation gives back into a URL; null when the content location is
   * unknown or, with restrict, when the URL is outside it.
   */
  public static URL decodeByContentLocation(PerLocaleConfiguration config,
                                            String encoded,
                                            boolean restrict)
  {
    // The id ends at the first slash; the rest may hold further slashes.
    int slash = encoded.indexOf('/');
    if (slash == -1)
      return null;

    ContentLocationBean loc = config.getContentLocation(encoded.substring(0, slash));
    if (loc == null)
      return null;

    try
    {
      // Resolved against the location's URL, so ".." or a leading slash can land outside it;
      // restrict rejects that by string prefix.
      URL url = new URL(loc.getURL(), encoded.substring(slash + 1));
      if (restrict && !url.toExternalForm().startsWith(loc.getURL().toExternalForm()))
        return null;

      return url;
    }
    catch (MalformedURLException mue)
    {
      // A malformed path reads the same as an unknown location.
      return null;
    }
  }
}
