/*
 * Persists UserState between requests in one cookie named OHW_STATE. saveState flattens the
 * locale, group, selected set, the per-set navigator map, each navigator state map and the global
 * state into one encoded string. loadState finds that cookie and builds a fresh UserState from it,
 * or returns null when the cookie is absent or cannot be parsed. One shared instance holds the
 * cookie lifetime.
 */
package oracle.help.web.state;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.share.util.CaboHttpUtils;

/**
 * Keeps the user's state in a cookie, written from UserState's raw maps as
 * name=value pairs joined by '&amp;', names and values URL-encoded:
 * l (locale), g (group), s (selected set id), n:set (selected navigator),
 * st:set:index:key (navigator state) and gs:key (global state).
 */
public class CookieBasedStateManager implements StateManager
{
  private static final CookieBasedStateManager _INSTANCE = new CookieBasedStateManager();

  private static final String _COOKIE_NAME = "OHW_STATE";
  private static final String _ENCODING    = "UTF-8";

  /**
   * Until setExpiration is called, cookies are written with -1 and expirationChecked reports
   * false.
   */
  private boolean _expirationChecked = false;
  private int     _expiration        = -1;

  public static CookieBasedStateManager sharedInstance()
  {
    return _INSTANCE;
  }

  /**
   * @return whether the cookie's lifetime has been set
   */
  public boolean expirationChecked()
  {
    return _expirationChecked;
  }

  /**
   * Sets the cookie's lifetime in seconds; a negative value keeps it until the browser closes.
   */
  public void setExpiration(int seconds)
  {
    _expiration = seconds;
    _expirationChecked = true;
  }

  public UserState loadState(HttpServletRequest req)
  {
    Cookie[] cookies = req.getCookies();
    // Only the first cookie with this name is read; a request with no cookies gives null.
    for (int i = 0; cookies != null && i < cookies.length; i++)
    {
      if (_COOKIE_NAME.equals(cookies[i].getName()))
      {
        try
        {
          // Any failure while decoding makes the whole cookie count as missing rather than partly
          // loaded, such as a pair with no '=' or an index that is not a number.
          return _decode(cookies[i].getValue());
        }
        catch (Exception e)
        {
          // a cookie that cannot be read is no state
          return null;
        }
      }
    }
    return null;
  }

  public void saveState(UserState state, HttpServletRequest req, HttpServletResponse resp)
  {
    try
    {
      Cookie cookie = new Cookie(_COOKIE_NAME, _encode(state));
      cookie.setPath(CaboHttpUtils.getFullServletPath(req));
      cookie.setMaxAge(_expiration);
      resp.addCookie(cookie);
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is always supported
    }
  }

  /**
   * Writes l, g and s first, then the pairs of each map. Keys are URL-encoded inside the name, so
   * a ':' in a set id or key becomes %3A and never clashes with the separators _decode splits on.
   */
  private String _encode(UserState state)
    throws UnsupportedEncodingException
  {
    StringBuffer b = new StringBuffer();
    _append(b, "l", state.getStateLocale().toString());
    _append(b, "g", state.getStateGroup());
    _append(b, "s", state.getSelectedNavSetId());

    for (Iterator it = state.getNavigatorForNavSetMap().entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry) it.next();
      // Written with toString and read back by _decode as an Integer.
      _append(b, "n:" + _enc(e.getKey()), e.getValue().toString());
    }

    for (Iterator it = state.getNavigatorStatesMap().entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry) it.next();
      List states = (List) e.getValue();
      // The list position becomes the index in the name; for example, the second state of set main
      // gives names st:main:1:key.
      for (int i = 0; i < states.size(); i++)
        _appendMap(b, "st:" + _enc(e.getKey()) + ":" + i + ":", (Map) states.get(i));
    }

    _appendMap(b, "gs:", state.getGlobalState());
    return b.toString();
  }

  private UserState _decode(String value)
    throws UnsupportedEncodingException
  {
    UserState state = new UserState();
    Map navForNavSet = new HashMap();
    Map navStates = new HashMap();
    Map globalState = new HashMap();

    // Names and values are URL-encoded, so '&' and '=' inside them never split a pair. The -1
    // limit keeps empty name parts: an empty global key gives name ["gs", ""] rather than a
    // one-element array.
    String[] pairs = value.split("&");
    for (int i = 0; i < pairs.length; i++)
    {
      String[] nv = pairs[i].split("=", 2);
      String[] name = nv[0].split(":", -1);
      String v = URLDecoder.decode(nv[1], _ENCODING);
      if ("l".equals(name[0]))
      {
        // Reverses Locale.toString: en_US gives language en, country US and no variant.
        String[] parts = v.split("_", 3);
        state.setStateLocale(new Locale(parts[0], (parts.length > 1) ? parts[1] : "",
                                        (parts.length > 2) ? parts[2] : ""));
      }
      else if ("g".equals(name[0]))
        state.setStateGroup(v);
      else if ("s".equals(name[0]))
        state.setSelectedNavSetId(v);
      else if ("n".equals(name[0]))
        navForNavSet.put(URLDecoder.decode(name[1], _ENCODING), Integer.valueOf(v));
      else if ("st".equals(name[0]))
      {
        String navSet = URLDecoder.decode(name[1], _ENCODING);
        int index = Integer.parseInt(name[2]);
        List states = (List) navStates.get(navSet);
        if (states == null)
          navStates.put(navSet, states = new ArrayList());
        // Pads the list with empty maps: st:main:2:key alone gives three maps, the first two
        // empty.
        while (states.size() <= index)
          states.add(new HashMap());
        ((Map) states.get(index)).put(URLDecoder.decode(name[3], _ENCODING), v);
      }
      else if ("gs".equals(name[0]))
        globalState.put(URLDecoder.decode(name[1], _ENCODING), v);
    }

    // Names with any other prefix are ignored, and these three maps are always set, empty when the
    // cookie held no such pairs.
    state.setNavigatorForNavSetMap(navForNavSet);
    state.setNavigatorStatesMap(navStates);
    state.setGlobalState(globalState);
    return state;
  }

  private static void _appendMap(StringBuffer b, String prefix, Map map)
    throws UnsupportedEncodingException
  {
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry) it.next();
      _append(b, prefix + _enc(e.getKey()), (String) e.getValue());
    }
  }

  private static void _append(StringBuffer b, String name, String value)
    throws UnsupportedEncodingException
  {
    // A null value writes no pair, so _decode leaves that field of the new UserState unset.
    if (value == null)
      return;

    // The separator goes before each pair but the first, so the string never starts or ends with
    // '&'.
    if (b.length() > 0)
      b.append('&');
    b.append(name).append('=').append(_enc(value));
  }

  private static String _enc(Object value)
    throws UnsupportedEncodingException
  {
    return URLEncoder.encode(value.toString(), _ENCODING);
  }
}
