/*
 * Checks that the help server keeps each user's navigation state: which navigator each book shows
 * and which contents chapters are expanded. Two configurations are compared, one keeping state in
 * the session and one in an OHW_STATE cookie. In cookie mode, each step of the walk starts a new
 * session that carries only that cookie, so the state must come back from the cookie alone. Other
 * tests check that a reset event or a new group clears the expansion, and that an unknown
 * navigator id keeps it.
 */
package oracle.help.web.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpCookie;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.web.OHWTestServer;

import org.junit.Test;

/**
 * Two books: the sample (Contents, Index, Glossary, Search, View Topic) and "book" (Index, View
 * Topic).
 */
public class StateTest
{
  /**
   * Navigator 0 of the sample book, whose page shows the Contents with its "+" links.
   */
  private static final String _SAMPLE = "/help?navSetId=sample&navId=0";

  @Test
  public void sessionKeepsTheState() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start(_config("ohwconfig.xml")))
    {
      _stateSurvives(server, false);
    }
  }

  @Test
  public void cookieKeepsTheStateForItsLifetime() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start(_config("cookie.xml")))
    {
      _stateSurvives(server, true);
      HttpCookie cookie = (HttpCookie) server.cookies().get(
                            java.net.URI.create(server.url("/help"))).stream()
                            .filter(c -> c.getName().equals("OHW_STATE")).findFirst().get();
      // The cookie must live about an hour: more than 3500 and at most 3600 seconds.
      assertTrue(cookie.getMaxAge() > 3500 && cookie.getMaxAge() <= 3600);
    }
  }

  @Test
  public void resetAndANewGroupStartOver() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start(_config("ohwconfig.xml")))
    {
      // Each suffix is tried separately; either one must bring the contents back collapsed.
      String[] startOver = { "&event=resetState", "&group=other" };
      for (int i = 0; i < startOver.length; i++)
      {
        // The chapter is expanded again at the start of each pass, so the second suffix is tested
        // from an expanded state, not from the state left by the first.
        String page = server.get(_link(server.get(_SAMPLE).body(), "+")).body();
        assertTrue(page.contains(">Installing</a>"));
        assertFalse(server.get(_SAMPLE + startOver[i]).body().contains(">Installing</a>"));
      }
    }
  }

  @Test
  public void anUnknownNavigatorIdKeepsTheStateOfTheNavigatorShown() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start(_config("ohwconfig.xml")))
    {
      // navigator 9 does not exist, so the contents are shown and expanded
      assertTrue(server.get("/help?navSetId=sample&navId=9&tocExpanded=2").body()
                   .contains(">Installing</a>"));
      // The expansion requested under the unknown id also shows on the sample's navigator 0, so it
      // was stored for the navigator actually shown.
      assertTrue(server.get(_SAMPLE).body().contains(">Installing</a>"));
    }
  }

  // Expands a chapter of the sample, chooses the Index, switches to the book and to its View
  // Topic, and back: each book returns to its own navigator and the contents stay expanded.
  private static void _stateSurvives(OHWTestServer server, boolean newSessions) throws Exception
  {
    String page = server.get(_link(server.get(_SAMPLE).body(), "+")).body();
    page = _next(server, _link(page, "Index"), newSessions);
    assertTrue(page.contains("<b>Index</b>"));

    page = _switch(server, page, "book", newSessions);
    assertTrue(page.contains("<b>Index</b>") && !page.contains(">Contents</a>"));
    page = _next(server, _link(page, "View Topic"), newSessions);

    page = _switch(server, page, "sample", newSessions);
    assertTrue(page.contains("<b>Index</b>") && page.contains(">Contents</a>"));
    page = _next(server, _link(page, "Contents"), newSessions);
    assertTrue(page.contains(">Installing</a>"));

    page = _switch(server, page, "book", newSessions);
    assertTrue(page.contains("<b>View Topic</b>"));
  }

  // Switches books with the page's book switcher form.
  private static String _switch(OHWTestServer server, String page, String navSetId,
                                boolean newSession) throws Exception
  {
    // The form holds the new navSetId plus every hidden field of the current page, appended as
    // found without re-encoding, so the state the page carries in hidden inputs travels with the
    // switch.
    StringBuffer form = new StringBuffer("navSetId=" + navSetId);
    Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"")
                            .matcher(page);
    while (hidden.find())
      form.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
    // In cookie mode the new session starts just before the post, so only the cookie can carry the
    // state into the switch.
    if (newSession)
      _newSession(server);
    String switched = server.post("/help", form.toString()).body();
    assertTrue(switched.contains("value=\"" + navSetId + "\" selected"));
    return switched;
  }

  private static String _next(OHWTestServer server, String link, boolean newSession)
    throws Exception
  {
    if (newSession)
      _newSession(server);
    return server.get(link).body();
  }

  // A new browser session that brings only the state cookie.
  private static void _newSession(OHWTestServer server)
  {
    // Finds OHW_STATE among all stored cookies, and get() throws if there is none. It is read
    // before newSession and added back under the /help address afterwards, so the new session
    // holds that cookie alone.
    HttpCookie state = (HttpCookie) server.cookies().getCookies().stream()
                         .filter(c -> c.getName().equals("OHW_STATE")).findFirst().get();
    server.newSession();
    server.cookies().add(java.net.URI.create(server.url("/help")), state);
  }

  private static String _link(String page, String text)
  {
    Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>")
                          .matcher(page);
    assertTrue(text, link.find());
    return link.group(1).replace("&amp;", "&");
  }

  private static String _config(String name)
  {
    // The path is relative to the working directory and is turned into a file: URI string for
    // OHWTestServer.start.
    return new File("src/test/resources/state/" + name).toURI().toString();
  }
}
