package oracle.help.web.util;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.share.url.EncoderUtils;
import oracle.cabo.share.util.CaboHttpUtils;

public class LinkUtils
{
  // Support for static pages

  private static final String _PATH_INLINE_IDENTIFIER = "/state/content/";
  private static final String _PATH_INLINE_SUFFIX = ""; 
  private static final char _PATH_UNIQUE_CHARACTER = '|';
  private static final char _PATH_INLINE_SEPERATOR_C = '.';
  private static final String _PATH_INLINE_SEPERATOR =
    String.valueOf(_PATH_INLINE_SEPERATOR_C).intern();

  private static final String _JAR_SUFFIX = "jar!";
  private static final String _JAR_PREFIX = "jar:";
  

  public static String generateStaticPath(final Map parameters)
  {
    if (parameters == null)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    sb.append(_PATH_INLINE_IDENTIFIER);
    // Keys are written in the map's iteration order. One null key or value makes the whole result
    // null.
    Set s = parameters.entrySet();
    for (Iterator it = s.iterator(); it.hasNext();) 
    {
      Map.Entry entry = (Map.Entry) it.next();
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();

      if (key == null || value == null)
      {
        return null;
      }

      sb.append(key).append(_PATH_INLINE_SEPERATOR);
      //Encoding the value (needs utf8 url encoding)

      String encode = value.replace('/',_PATH_UNIQUE_CHARACTER);
      // encode the period as well so it does not clash with the separator
      encode = encode.replace(_PATH_INLINE_SEPERATOR_C, '~');

      try
      {
        encode = EncoderUtils.encodeString(encode, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // ignore if unsupported - shouldn't be the case since UTF-8 MUST be
     // supported by all JREs
      }

      sb.append(encode).append("/");
    }
    // Add a simple suffix, helps for static pages
    sb.append(_PATH_INLINE_SUFFIX);
    return sb.toString();
  }

  public static Map getParametersFromStaticPath(final String path)
  {
    // Only pieces that split into exactly one key and one value are kept; others are skipped.
    final String parts[] = StringUtils.splitString(path, "/");
    // Path piece is at the front of the array
    if (parts.length < 2)
    {
      return Collections.EMPTY_MAP;
    }
    Map r = new HashMap();
    for (int i = 1; i < parts.length; i++) 
    {
      final String subparts[] =
        StringUtils.splitString(parts[i], _PATH_INLINE_SEPERATOR);
      if (subparts.length == 2)
      {
        String key = subparts[0];

        // This undoes the character substitutions made by generateStaticPath.
        String value = subparts[1].replace(_PATH_UNIQUE_CHARACTER, '/');

        // Restore the encoded periods
        value = value.replace('~', _PATH_INLINE_SEPERATOR_C);

        try
        {
          value = CaboHttpUtils.decodeRequestParameter(value, "UTF-8", null);
        }
        catch (UnsupportedEncodingException e)
        {
          // ignore if unsupported - shouldn't be the case since UTF-8 MUST be
          // supported by all JREs
        }


        // Each value is wrapped in a String[] to match the shape of a servlet parameter map.
        r.put(key, new String[]{value});
      }
    }
    return (Collections.unmodifiableMap(r));
  }
  
  public static boolean isInlinePage(HttpServletRequest req)
  {
    String query = req.getQueryString();

    String pathInfo = req.getPathInfo();
    if (pathInfo == null)
    {
      return false;
    }

    // A request counts as inline only if its path info starts with the content prefix and it has
    // no query string.
    return (pathInfo.startsWith(_PATH_INLINE_IDENTIFIER) && (query == null));
  }

  /**
   * This method fixes up the relative paths in a view only topic link by
   * resolving ".." segments and canonicalizing.
   * If a removed segment ends with "jar!", a leading "jar:" prefix is
   * stripped from the result.
   */
  public static String fixRelativePaths(String inurl)
  {
    if (inurl == null)
    {
      return null;
    }
    if (inurl.indexOf("..") == -1)
    {
      return inurl;
    }
    boolean fixedJar = false; 
    final String parts[] = StringUtils.splitString(inurl, "/");
    int last = 0;
    StringBuffer sb = new StringBuffer();
    // Segments are walked from the end, counting pending ".." segments. Each other segment met
    // while the count is positive is dropped. Empty segments are dropped, and leftover ".."
    // segments are discarded. For example, "a/b/../c" becomes "a/c".
    for (int i = parts.length -1; i >= 0; i--) 
    {
      String s = parts[i];
      if ("..".equals(s))
      {
        last++;
      }
      else if (last > 0)
      {
        last--;
        if (fixedJar || s.endsWith(_JAR_SUFFIX))
        {
          fixedJar = true;
        }
      }
      else if (!"".equals(s))
      {
        sb.insert(0, new StringBuffer().append(s).append("/").toString());
      }
    }
    // Splitting loses the leading slash, so it is put back here.
    if (inurl.startsWith("/"))
    {
      sb.insert(0, "/"); 
    }
    String result = sb.toString();
    // Each kept segment adds a trailing slash, so one is kept only if the input ended with one.
    if (!inurl.endsWith("/") && result.endsWith("/"))
    {
      // Strip off the extra slash at the end
      result = result.substring(0, result.length() - 1);
    }

    // The "jar:" prefix is removed only when a dropped segment ended with "jar!".
    if (fixedJar && result.startsWith(_JAR_PREFIX))
    {
      result = result.substring(_JAR_PREFIX.length());
    }
    return result;
  }
}
