/*
 * Stand-in for the help library's exception, a library that cannot be had.
 */
package oracle.help.library;

public class LibraryException extends Exception
{
  public LibraryException(String message)
  {
    super(message);
  }
}
