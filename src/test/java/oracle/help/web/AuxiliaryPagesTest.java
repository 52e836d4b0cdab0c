/*
 * Checks the pages that stand beside the main help frames: the associative-link list, the
 * plain-text accessibility descriptions, the empty topics page and the versioned webapp resources.
 * All tests share one embedded server, started before the class and stopped after it. Each test
 * only sends GETs and inspects response bodies and headers.
 */
package oracle.help.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuxiliaryPagesTest
{
  /**
   * Shared by every test of the class from start to stop, so cookies set by one test are still
   * present in the next.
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
  public void aLinkPageListsTheTopicsOfTheIndexEntry() throws Exception
  {
    // By default the links target the named main window; the request with vtDynamic=true checks
    // that they target _top instead.
    String page = _server.get("/help?aLinkTopic=setup").body();
    assertTrue(page.contains("<a target=\"__ohw_main_window\" href=\"/help?topic=install\">Installing</a>"));
    assertTrue(page.contains("<a target=\"__ohw_main_window\" href=\"/help?topic=configure\">Configuring</a>"));

    page = _server.get("/help?aLinkTopic=setup&vtDynamic=true").body();
    assertTrue(page.contains("<a target=\"_top\" href=\"/help?topic=install\">"));

    // An unknown index entry gives the no-links text and no topic link, which the absence of
    // "topic=" confirms.
    page = _server.get("/help?aLinkTopic=nothing").body();
    assertTrue(page.contains("No such associative link."));
    assertFalse(page.contains("topic="));
  }

  @Test
  public void accessibilityTextIsTheCoreResource() throws Exception
  {
    // accLinkDesc names a key of the core resources, and the reply is that string alone as
    // text/plain. An unknown key falls back to a fixed description.
    HttpResponse<String> text = _server.get("/help?accLinkDesc=alink_no_links");
    assertTrue(text.headers().firstValue("Content-Type").get().startsWith("text/plain"));
    assertEquals("No such associative link.", text.body());
    assertEquals("No description available.", _server.get("/help?accLinkDesc=unknown").body());
  }

  @Test
  public void topicsAloneShowsTheNoTopicPage() throws Exception
  {
    assertTrue(_server.get("/help/topics/").body().contains("<h1>No topic selected yet.</h1>"));
  }

  @Test
  public void webappResourcesComeFromTheWebappElseTheClasspath() throws Exception
  {
    // The 2.0 segment is the version part of the URI that getWebappResourceUri builds;
    // view_topic.js comes from the webapp's own files.
    HttpResponse<String> js = _server.get("/help/webapp/2.0/ohw_jslibs/view_topic.js");
    assertTrue(js.body().contains("function vt_launchPopup(url)"));
    assertTrue(js.headers().firstValue("Content-Type").get().contains("javascript"));
    assertEquals("public", js.headers().firstValue("Cache-Control").get());
    // Expires is parsed as an RFC 1123 date and must lie more than 364 days ahead, so the script
    // may be cached for about a year.
    long expires = java.time.ZonedDateTime.parse(js.headers().firstValue("Expires").get(),
      java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
    assertTrue(expires > System.currentTimeMillis() + 364L * 24 * 3600 * 1000);

    // A file the webapp lacks is served from the classpath instead.
    assertEquals("from the classpath\n", _server.get("/help/webapp/2.0/classpath.txt").body());

    // Each of these must get the not-found text: a file that does not exist, a percent-encoded
    // parent step towards WEB-INF, and a path without the version segment.
    String[] refused = { "/help/webapp/2.0/missing.js", "/help/webapp/2.0/%2e%2e/WEB-INF/web.xml",
                         "/help/webapp/ohw_jslibs" };
    for (int i = 0; i < refused.length; i++)
      assertTrue(_server.get(refused[i]).body().startsWith("webapp resource not found: "));

    // the served file is closed again
    File[] open = new File("/proc/self/fd").listFiles();
    for (int i = 0; i < open.length; i++)
      assertFalse(open[i].getCanonicalPath().endsWith("view_topic.js"));
  }
}
