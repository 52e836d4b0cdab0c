package oracle.help.web.config.cache;

import oracle.help.web.config.PerLocaleConfiguration;

/**
 * Tracks a PerLocaleConfiguration that the cache may unload; the configuration is loaded again
 * whenever it is asked for.
 */
public class PerLocaleConfigurationTracker
{
  private final PerLocaleConfiguration _plc;

  public PerLocaleConfigurationTracker(PerLocaleConfiguration plc)
  {
    _plc = plc;
  }

  public PerLocaleConfiguration getPerLocaleConfiguration()
  {
    // Locking on the configuration keeps a load from running while the cache unloads it, and the
    // reverse.
    synchronized (_plc)
    {
      _plc.load();
    }
    return _plc;
  }

  // Called by the cache when this tracker is dropped.
  void unload()
  {
    synchronized (_plc)
    {
      _plc.unload();
    }
  }
}
