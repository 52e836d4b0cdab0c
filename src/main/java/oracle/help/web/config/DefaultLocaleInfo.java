package oracle.help.web.config;

import java.util.Locale;

/**
 * Used as a map and set key, so equals and hashCode must stay consistent: two instances are equal
 * when their locales are equal and their groups are both null or equal.
 */
public class DefaultLocaleInfo
  implements LocaleInfo
{
  private final Locale _locale;
  private final String _group;
  /**
   * Lazily cached hash; -1 means not yet computed. The locale and group are final, so the value
   * never changes once set.
   */
  private int         _hash = -1;
  
  /***
   * Creates an instance of DefaultLocaleInfo.
   * 
   * @param locale the locale represented
   * @param group  the group represented
   */
  public DefaultLocaleInfo(Locale locale, String group)
  {
    _locale = locale;
    _group  = group;
  }
  
  /***
   * Gets the locale represented by this LocaleInfo.
   * 
   * @return the locale
   */
  public Locale getLocale()
  {
    return _locale;
  }
  
  /***
   * Gets the group represented by this LocaleInfo.
   * A group may be null.
   * 
   * @return the group represented
   */
  public String getGroup()
  {
    return _group;
  }

  public int hashCode()
  {
    // A real hash of -1 is simply recomputed each call, which gives the same result.
    if (_hash == -1)
    {
      _hash = getLocale().hashCode();
      
      String group = getGroup();
      
      // A null group contributes nothing, so it hashes as the bare locale hash.
      if (group != null)
        _hash = (_hash * 31) + group.hashCode(); 
    }

    return _hash;
  }
  
  public boolean equals(Object to)
  {
    if (!(to instanceof DefaultLocaleInfo))
      return false;

    DefaultLocaleInfo that = (DefaultLocaleInfo) to;

    if (!this.getLocale().equals(that.getLocale()))
      return false;
    
    if ((this.getGroup() == null) && (that.getGroup() == null))
      return true;

    if ((this.getGroup() == null) && (that.getGroup() != null))
      return false;

    return this.getGroup().equals(that.getGroup());
  }
}
