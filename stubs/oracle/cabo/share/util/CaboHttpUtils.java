/*
 * Stand-in for the page framework's HTTP helpers, a library that cannot be had; only the members
 * that the help application calls, written from its callers.
 */
package oracle.cabo.share.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class CaboHttpUtils
{
  /**
   * Returns the context path followed by the servlet path, e.g. "/ohw/help".
   */
  public static String getFullServletPath(HttpServletRequest req)
  {
    return req.getContextPath() + req.getServletPath();
  }

  /**
   * Decodes again a parameter value that the container read in requestEncoding (ISO-8859-1 when
   * null) into the given encoding. A value whose bytes are not valid in that encoding is returned
   * unchanged.
   */
  public static String decodeRequestParameter(
    String value,
    String encoding,
    String requestEncoding)
    throws UnsupportedEncodingException
  {
    if (value == null)
      return null;

    if (requestEncoding == null)
      requestEncoding = "ISO-8859-1";

    if (requestEncoding.equalsIgnoreCase(encoding))
      return value;

    Charset read = Charset.forName(requestEncoding);
    // characters the container could not have read in its encoding mean the value is decoded
    if (!read.newEncoder().canEncode(value))
      return value;

    try
    {
      return Charset.forName(encoding).newDecoder().decode(
               ByteBuffer.wrap(value.getBytes(read))).toString();
    }
    catch (CharacterCodingException e)
    {
      return value;
    }
  }

  /**
   * Returns the tags of an Accept-Language style header, highest q value first, or null when
   * the header cannot be read.
   */
  public static String[] decodeQValueString(String qValueString)
  {
    try
    {
      List ranges = Locale.LanguageRange.parse(qValueString);
      String[] tags = new String[ranges.size()];
      for (int i = 0; i < tags.length; i++)
        tags[i] = ((Locale.LanguageRange) ranges.get(i)).getRange();
      return tags;
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }
}
