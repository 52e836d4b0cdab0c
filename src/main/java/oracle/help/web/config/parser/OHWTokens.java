/*
 * Names of the tags and attributes accepted in the locales section. LocalesSectionParser matches
 * tag names and reads attributes by these constants, using them unqualified by implementing this
 * interface, so renaming a value changes what configuration files must contain.
 */
package oracle.help.web.config.parser;

/**
 * Tag and attribute names of the locales section of the configuration file.
 */
public interface OHWTokens
{
  public static final String LOCALE_TAG               = "locale";
  public static final String LOCALES_FROM_PROVIDER_TAG = "localesFromProvider";
  public static final String HELPSET_TAG              = "helpSet";
  public static final String HELPBOOK_TAG             = "helpBook";

  public static final String LANGUAGE_ATTR = "language";
  public static final String COUNTRY_ATTR  = "country";
  public static final String VARIANT_ATTR  = "variant";
  public static final String GROUP_ATTR    = "group";
  public static final String CLASS_ATTR    = "class";
  public static final String ID_ATTR       = "id";
  public static final String LOCATION_ATTR = "location";
  public static final String BASE_ATTR     = "base";
  public static final String TITLE_ATTR    = "title";
  public static final String ENCODING_ATTR = "encoding";
}
