package oracle.help.web.config;

import java.util.Locale;

import javax.servlet.ServletConfig;

import oracle.help.web.data.BrandingBean;

/**
 * Provides the brandings shown on the pages of a locale. Providers named in the configuration
 * file are created through a public no-argument constructor and then initialized with the
 * servlet's configuration.
 */
public abstract class BrandingsProvider
{
  /**
   * Must stay public and take no arguments: providers named in the configuration file are created
   * through it before initialize is called.
   */
  public BrandingsProvider()
  {
  }

  /**
   * Called once, before the provider is used; does nothing by default.
   *
   * @param config the servlet's configuration
   */
  public void initialize(ServletConfig config)
  {
  }

  /**
   * Gets the brandings for a locale.
   *
   * @param locale the locale of the page
   * @return the brandings, or null when this provider has none for the locale
   */
  public abstract BrandingBean getBrandings(Locale locale);
}
