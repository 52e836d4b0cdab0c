/*
 * Checks how the view-topic navigator serves topics through the test help server. One server is
 * started before all tests and closed after them, and the tests that share it call newSession
 * first so each starts in a fresh session. One test runs its own server with another
 * configuration. Pages are fetched either plainly or with a Lynx User-Agent. Addresses are pulled
 * out of the returned HTML with regexes and followed to reach frames, scripts, images, popups,
 * associative links and anchors inside topics.
 */
package oracle.help.web.navigator.viewTopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.web.OHWTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ViewTopicTest
{
  /**
   * Set in start and closed in stop; used by every test except the one that runs its own server.
   */
  private static OHWTestServer _server;

  @BeforeClass
  public static void start() throws Exception
  {
    _server = OHWTestServer.start();
  }

  @AfterClass
  public static void stop() throws Exception
  {
    _server.close();
  }

  @Test
  public void aTopicShowsInTheContentFrameAndItsLinksWork() throws Exception
  {
    _server.newSession();
    String page = _server.get("/help?topic=intro").body();
    assertTrue(page.contains("<h1>Introduction</h1>"));
    // The help page embeds the topic through a frame whose src carries navId and navSetId;
    // fetching that address gives the topic's own HTML, which the later steps search.
    String intro = _get(_find(page, "src=\"(/help/topics/sample/intro\\.html\\?navId=\\d+&navSetId=sample)\""));
    assertTrue(_get(_find(intro, "src='(/help/webapp/[^']*/ohw_jslibs/view_topic\\.js)'"))
                 .contains("function vt_launchPopup"));
    HttpResponse<String> logo = _server.get(_find(intro, "src=\"(/help/topics/sample/images/logo\\.png)\""));
    assertEquals("image/png", logo.headers().firstValue("Content-Type").get());

    String popup = _get(_find(intro, "vt_launchPopup\\('([^']*)'\\)"));
    assertTrue(popup.contains("A server answers") && popup.contains("vt_topicsOnLoad(true)"));
    assertFalse(popup.contains("id=\"tabs\"") || popup.contains("_ohw_prs"));
    // the popup leaves the user's topic as it was
    assertTrue(_get("/help?navSetId=sample&navId=v").contains("<h1>Introduction</h1>"));

    assertTrue(_get(_find(intro, "href=\"(/help\\?topic=install)\"")).contains("/topics/sample/install.html?"));
    String alink = _get(_find(intro, "vt_launchAlink\\('([^']*)'\\)"));
    assertTrue(alink.contains("?topic=install\">Installing") && alink.contains("?topic=configure\">Configuring"));

    // The ports link goes through /help/state/content and returns a page whose frame points at
    // configure.html with the #ports anchor. That topic's introduction link must lead back to
    // intro.html.
    String ports = _get(_find(intro, "href=\"(/help/state/content/[^\"]*configure[^\"]*)\">ports"));
    String configure = _get(_find(ports, "src=\"([^\"]*/topics/sample/configure\\.html\\?[^\"#]*)#ports\""));
    String back = _get(_find(configure, "href=\"(/help/state/content/[^\"]*)\">introduction"));
    assertTrue(back.contains("/topics/sample/intro.html?"));
  }

  @Test
  public void anOuterImageIsWrittenUnchangedAndATopicIsReadInItsDeclaredCharset() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start(
           new File("src/test/resources/viewTopic/ohwconfig.xml").toURI().toString()))
    {
      assertTrue(server.get("/help/topics/book/a.html").body()
                   .contains("<img src=\"http://images.invalid/a.png\""));

      HttpResponse<String> b = server.get("/help/topics/book/b.html");
      // The header is compared as an exact string, so both the charset name and its spelling must
      // match.
      assertEquals("text/html;charset=iso-8859-1", b.headers().firstValue("Content-Type").get());
      assertTrue(b.body().contains("<p>Caf\u00e9</p>"));
    }
  }

  @Test
  public void noTopicOrAnUnknownOneShowsItsTextAndUnknownIdsAreLogged() throws Exception
  {
    _server.newSession();
    assertTrue(_get("/help?navSetId=sample&navId=v").contains("No topic selected yet."));

    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Only the request for the unknown id runs while standard error is captured, and the original
    // stream is restored in finally even if that request fails.
    System.setErr(new PrintStream(log, true));
    try
    {
      assertTrue(_get("/help?topic=nosuch").contains("Topic Not Found"));
    }
    finally
    {
      System.setErr(err);
    }
    // "(?s)" lets ".*" cross line breaks, so the logged message matches even when the log has
    // several lines.
    assertTrue(log.toString(), log.toString().matches("(?s).*Tried to access invalid topic id.*'nosuch'.*"));

    // The unknown id is also tried with the Lynx agent, and an unknown file path is tried under
    // the topics path; each must show the not-found text.
    assertTrue(_send("/help?topic=nosuch", "Lynx/2.8").contains("Topic Not Found"));
    assertTrue(_get("/help/topics/sample/nosuch.html").contains("Topic Not Found"));
  }

  @Test
  public void anUnrecognisedBrowserGetsTheTopicInlineWithStaticLinks() throws Exception
  {
    _server.newSession();
    // For the Lynx agent the topic is written into the page itself instead of an iframe, and View
    // Topic becomes a plain link carrying vtTopicFile.
    String intro = _send("/help?topic=intro", "Lynx/2.8");
    assertTrue(intro.contains("<h1>Introduction</h1>") && !intro.contains("<iframe id=\"content\""));
    assertTrue(intro.contains("&vtTopicFile=sample/intro.html'>View Topic</a>"));

    String configure = _send(_find(intro, "href=\"(/help/state/content/[^\"]*)\">ports"), "Lynx/2.8");
    assertTrue(configure.contains("<h1>Configuring</h1>"));
    // The inline topic carries both a named top anchor and a link to it.
    assertTrue(configure.contains("href=\"#_ohw_topanchor\"") &&
               configure.contains("<a name='_ohw_topanchor'>"));
    assertTrue(_send(_find(configure, "href=\"(/help/state/content/[^\"]*)\">introduction"), "Lynx/2.8")
                 .contains("<h1>Introduction</h1>"));
  }

  private static String _get(String pathAndQuery) throws Exception
  {
    return _server.get(pathAndQuery).body();
  }

  private static String _send(String pathAndQuery, String agent) throws Exception
  {
    // Builds the request from the server's full URL for the path and sets the given User-Agent, so
    // the server treats it as that browser; _get sends the server's default request instead.
    return _server.send(HttpRequest.newBuilder(URI.create(_server.url(pathAndQuery)))
                                   .header("User-Agent", agent)).body();
  }

  private static String _find(String body, String regex)
  {
    Matcher m = Pattern.compile(regex).matcher(body);
    // The regex is the failure message. Group 1 is returned, so every regex passed here must
    // contain exactly one capturing group around the wanted value.
    assertTrue(regex, m.find());
    return m.group(1);
  }
}
