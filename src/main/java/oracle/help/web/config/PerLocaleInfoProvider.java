package oracle.help.web.config;

import java.util.Collection;

import javax.servlet.ServletConfig;

/***
 * A PerLocaleInfoProvider is a special factory class that
 * creates PerLocaleInfos from some set of initialization
 * parameters contained in a ServletConfig.
 */
public abstract class PerLocaleInfoProvider 
{
  /**
   * Gets a set of PerLocaleInfos from some data controlled
   * by this class.
   * 
   * @param sc the servlet config to use for initialization
   *           parameters
   * @return a Collection of PerLocaleInfo.
   * @throws OHWConfigurationException if some configuration information
   *         hasn't been complied to.
   */
  public abstract Collection getPerLocaleInfos(ServletConfig sc)
    throws OHWConfigurationException;
}
