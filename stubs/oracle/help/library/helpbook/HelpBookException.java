/*
 * Stand-in for the help library's help book exception, a library that cannot be had.
 */
package oracle.help.library.helpbook;

import oracle.help.library.LibraryException;

public class HelpBookException extends LibraryException
{
  public HelpBookException(String message)
  {
    super(message);
  }
}
