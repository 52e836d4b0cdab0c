package oracle.help.web.config.parser;

import oracle.help.common.xml.XMLNode;

/**
 * Thrown when the configuration file cannot be read or holds an error.
 */
public class ConfigParseException extends Exception
{
  public ConfigParseException(String message)
  {
    super(message);
  }

  /**
   * @param node the tag where the error was found
   * @param message what is wrong
   */
  public ConfigParseException(XMLNode node, String message)
  {
    // The message starts with the tag's name in brackets, e.g. "[locale]: Attribute 'language' is
    // required."
    super("[" + node.getTokenValue() + "]: " + message);
  }
}
