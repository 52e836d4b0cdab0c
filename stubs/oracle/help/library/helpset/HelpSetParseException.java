/*
 * Stand-in for the help library's help set exception, a library that cannot be had.
 */
package oracle.help.library.helpset;

import oracle.help.library.LibraryException;

public class HelpSetParseException extends LibraryException
{
  public HelpSetParseException(String message)
  {
    super(message);
  }
}
