package oracle.help.web.config;

/**
 * Thrown when some configuration information is missing or erroneous.
 */
public class OHWConfigurationException extends RuntimeException
{
  /**
   * Unchecked; LocalesSectionParser rethrows it as a ConfigParseException that names the tag.
   */
  public OHWConfigurationException(String message)
  {
    super(message);
  }
}
