/*
 * Stand-in for the help library's logger type, a library that cannot be had; only the member
 * that the help application calls.
 */
package oracle.help.common.log;

public interface Logger
{
  public void errorUnexpectedException(Exception e);
}
