/*
 * Stand-in for the page framework's URL encoder, a library that cannot be had; only the member
 * that the help application calls.
 */
package oracle.cabo.share.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtils
{
  /**
   * Percent-encodes a string in the given character encoding; a space becomes %20, so the result
   * fits both query strings and path segments.
   */
  public static String encodeString(String text, String encoding)
    throws UnsupportedEncodingException
  {
    if (text == null)
      return null;

    return URLEncoder.encode(text, encoding).replace("+", "%20");
  }
}
