package oracle.help.web.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.help.web.OHWContext;
import oracle.help.web.converter.HTMLLexerUtils;
import oracle.help.web.data.HtmlDescriptorBean;

/**
 * Serves the content of topics.
 */
public class OHWDispatcher
{
  /**
   * Serves the file that topicPath, as encoded by OHWUtils.encodeByContentLocation, names inside
   * its content location. HTML is rewritten so that its links come back to the servlet; other
   * files are sent as they are, with their mime type.
   */
  public static void dispatchTopicContent(OHWContext context,
                                          String requestURI,
                                          Map params,
                                          HttpServletRequest req,
                                          HttpServletResponse resp,
                                          String topicPath)
    throws ServletException, IOException
  {
    // An unknown or undecodable path leads to the error page below.
    URL url = OHWUtils.decodeByContentLocation(context.getPerLocaleConfiguration(),
                                               topicPath, true);
    byte[] content = null;
    try
    {
      if (url != null)
        content = readTopic(url);
    }
    catch (IOException ioe)
    {
      context.getGlobalConfiguration().getLogger().errorUnexpectedException(context, ioe);
    }

    if (content == null)
    {
      AuxiliaryPageDispatcher.dispatchErrorPage(context, req, resp);
      return;
    }

    // Only a topic that was read is logged as visited.
    context.getGlobalConfiguration().getLogger().reportTopicURLVisited(context,
                                                                       url.toExternalForm());
    if (isHtml(context, topicPath))
    {
      String navId = StringUtils.getSingletonString(params.get("navId"));
      writeHtmlTopic(context, content, topicPath, navId,
                     StringUtils.getSingletonString(params.get("navSetId")),
                     false, false, resp);
    }
    else
    {
      resp.setContentType(context.getMimeType(topicPath));
      // Non-HTML bytes are sent unchanged.
      resp.getOutputStream().write(content);
    }
  }

  /**
   * Whether a topic file is HTML, by its name.
   */
  public static boolean isHtml(OHWContext context, String topicPath)
  {
    String mimeType = context.getMimeType(topicPath);
    // With no mime type, the name decides, in any case: "a.HTM" is HTML, "a.html.bak" is not.
    return (mimeType == null) ? topicPath.toLowerCase().matches(".*\\.html?")
                              : mimeType.startsWith("text/html");
  }

  /**
   * Reads the whole of a topic file.
   */
  public static byte[] readTopic(URL url)
    throws IOException
  {
    InputStream in = url.openStream();
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      // read returns -1 at the end of the stream.
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      return out.toByteArray();
    }
    finally
    {
      // Closed even when a read fails.
      in.close();
    }
  }

  /**
   * Returns the title and charset that an HTML topic declares, or null.
   */
  public static HtmlDescriptorBean getDescriptors(byte[] content)
    throws IOException
  {
    return HTMLLexerUtils.fetchHtmlDescriptors(
             new InputStreamReader(new ByteArrayInputStream(content), "ISO-8859-1"));
  }

  /**
   * Writes an HTML topic rewritten through HTMLLexerUtils, in the charset the topic declares
   * (UTF-8 when it declares none): its links are static paths that target the parent page.
   */
  public static void writeHtmlTopic(OHWContext context,
                                    byte[] content,
                                    String topicPath,
                                    String navId,
                                    String navSetId,
                                    boolean topicsOnLoad,
                                    boolean showChrome,
                                    HttpServletResponse resp)
    throws IOException
  {
    HtmlDescriptorBean descriptors = getDescriptors(content);
    String charset = (descriptors == null) ? null : descriptors.getCharset();
    // An unknown charset name would make InputStreamReader throw, so it falls back to UTF-8.
    if (charset == null || !Charset.isSupported(charset))
      charset = "UTF-8";

    resp.setContentType("text/html; charset=" + charset);
    HTMLLexerUtils.start(new InputStreamReader(new ByteArrayInputStream(content), charset),
                         resp.getWriter(), navId, navSetId, context.getFullServletPath(),
                         topicPath, topicPath.substring(0, topicPath.lastIndexOf('/') + 1),
                         navId, true, topicsOnLoad, context, showChrome);
    // Flushed so that the whole rewritten topic reaches the response.
    resp.getWriter().flush();
  }
}
