package oracle.help.web.util;

import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A read-only view of the strings of a resource bundle whose keys start with a prefix:
 * get("x") returns the string of "prefix.x", or null when the bundle has none.
 */
public class PrefixedResourceMap extends AbstractMap
{
  private final ResourceBundle _bundle;
  private final String         _prefix;

  public PrefixedResourceMap(ResourceBundle bundle, String prefix)
  {
    _bundle = bundle;
    // The dot is added here, so prefix "core" matches "core.x" but not "corex".
    _prefix = prefix + ".";
  }

  public Object get(Object key)
  {
    try
    {
      return _bundle.getString(_prefix + key);
    }
    catch (MissingResourceException mre)
    {
      // A missing key gives null, as Map.get does, rather than an exception.
      return null;
    }
  }

  public Set entrySet()
  {
    // Built anew on each call from all the bundle's keys, parents included, so size() and
    // iteration walk the whole bundle.
    Set entries = new HashSet();
    for (Enumeration e = _bundle.getKeys(); e.hasMoreElements(); )
    {
      String key = (String) e.nextElement();
      if (key.startsWith(_prefix))
        entries.add(new SimpleImmutableEntry(key.substring(_prefix.length()),
                                             _bundle.getString(key)));
    }
    return entries;
  }
}
