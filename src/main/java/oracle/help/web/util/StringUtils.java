package oracle.help.web.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils
{
  /**
   * Returns a String, or the first String of a String[]; null for anything else.
   */
  public static String getSingletonString(Object value)
  {
    if (value instanceof String)
      return (String) value;

    // An empty array gives null.
    if (value instanceof String[] && ((String[]) value).length > 0)
      return ((String[]) value)[0];

    return null;
  }

  /**
   * Splits a String on a delimiter, dropping empty pieces.
   */
  public static String[] splitString(String value, String delimiter)
  {
    return splitString(value, delimiter, delimiter);
  }

  /**
   * Splits a String on either of two delimiters, dropping empty pieces; for example
   * "en_US-x" on "_" and "-" gives "en", "US" and "x".
   */
  public static String[] splitString(String value, String delimiter1, String delimiter2)
  {
    List pieces = new ArrayList();
    int start = 0;
    // Delimiters must be non-empty, or start never advances. An empty value runs the loop once and
    // adds nothing.
    while (start <= value.length())
    {
      int end1 = value.indexOf(delimiter1, start);
      int end2 = value.indexOf(delimiter2, start);
      // The earlier of the two matches ends the piece; on a tie end equals end1, so delimiter1's
      // length is skipped.
      int end = (end1 == -1) ? end2 : ((end2 == -1) ? end1 : Math.min(end1, end2));
      if (end == -1)
        end = value.length();

      if (end > start)
        pieces.add(value.substring(start, end));

      // After the last piece this moves start past the end and stops the loop. "a__b" on "_" gives
      // "a" and "b".
      start = end + ((end == end1) ? delimiter1.length() : delimiter2.length());
    }
    return (String[]) pieces.toArray(new String[pieces.size()]);
  }

  /**
   * Replaces every occurrence of a String.
   */
  public static String replaceAll(String value, String from, String to)
  {
    // A null value stays null.
    return (value == null) ? null : value.replace(from, to);
  }
}
