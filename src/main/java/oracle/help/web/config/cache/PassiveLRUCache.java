package oracle.help.web.config.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of a fixed size that drops its least recently used entry when an entry past the size
 * is put. It does no work of its own between calls, except that a dropped
 * PerLocaleConfigurationTracker has its configuration unloaded.
 */
public class PassiveLRUCache
{
  private final Map _map;

  public PassiveLRUCache(final int size)
  {
    // Access order (true) makes get count as a use, so the eldest entry is the least recently used
    // one.
    _map = new LinkedHashMap(16, 0.75f, true)
    {
      protected boolean removeEldestEntry(Map.Entry eldest)
      {
        // Drops an entry only once the map holds more than size entries; with a size of 2, the
        // third distinct put drops one.
        if (size() <= size)
          return false;

        if (eldest.getValue() instanceof PerLocaleConfigurationTracker)
          ((PerLocaleConfigurationTracker) eldest.getValue()).unload();

        return true;
      }
    };
  }

  public synchronized Object get(Object key)
  {
    return _map.get(key);
  }

  public synchronized void put(Object key, Object value)
  {
    _map.put(key, value);
  }
}
