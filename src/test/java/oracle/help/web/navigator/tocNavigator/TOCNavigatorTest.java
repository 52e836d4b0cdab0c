/*
 * Drives the contents navigator through the test help server by requesting the links it finds in
 * the returned HTML. One test expands a chapter, leaves for the Index tab and comes back to show
 * the expansion is kept, collapses it, and opens a topic in the view-topic navigator. The other
 * test starts a server with its own configuration and captures standard error. It checks that
 * entries without a followable target are logged and drawn as plain text, and that a chapter
 * without a target is not.
 */
package oracle.help.web.navigator.tocNavigator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.web.OHWTestServer;

import org.junit.Test;

public class TOCNavigatorTest
{
  @Test
  public void contentsExpandStayExpandedCollapseAndOpenATopic() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start())
    {
      String page = server.get("/help").body();
      assertTrue(page.contains("<b>Contents</b>"));
      assertTrue(page.contains(">Introduction</a>"));
      assertTrue(page.contains("Getting Started"));
      // A chapter's children are left out of the page until its "+" link is followed.
      assertFalse(page.contains("Installing"));

      page = server.get(_link(page, "+")).body();
      assertTrue(page.contains(">Installing</a>") && page.contains(">Configuring</a>"));

      // another tab and back keep the chapter expanded
      page = server.get(_link(page, "Index")).body();
      page = server.get(_link(page, "Contents")).body();
      assertTrue(page.contains(">Installing</a>"));

      // The topic link is taken before collapsing, because the collapsed page no longer contains
      // it; it is requested afterwards.
      String topic = _link(page, "Installing");
      page = server.get(_link(page, "-")).body();
      assertFalse(page.contains("Installing"));

      // Keeps only the digits of the navId parameter; for example,
      // "/help?navSetId=sample&navId=4&x=1" gives "4".
      String viewTopic = _link(page, "View Topic").replaceAll(".*[?&]navId=(\\d+).*", "$1");
      String shown = server.get(topic).uri().toString();
      assertTrue(shown.contains("navId=" + viewTopic + "&"));
      assertTrue(shown.contains("vtTopicFile=sample%2Finstall.html"));
    }
  }

  @Test
  public void entriesWithNoFollowableTargetAreLoggedAndShownWithoutALink() throws Exception
  {
    try (OHWTestServer server =
           OHWTestServer.start(new File("src/test/resources/toc/ohwconfig.xml").toURI().toString()))
    {
      PrintStream err = System.err;
      ByteArrayOutputStream log = new ByteArrayOutputStream();
      // Standard error is redirected only around the one request that logs. It is restored in
      // finally, so a failing request does not leave later code writing into the buffer.
      System.setErr(new PrintStream(log, true));
      String page;
      try
      {
        page = server.get("/help").body();
      }
      finally
      {
        System.setErr(err);
      }

      // a view without a label is headed by the resources
      assertTrue(page.contains("<h2>Contents</h2>"));
      assertTrue(page.contains("Lost") && !page.contains(">Lost</a>"));
      assertTrue(page.contains("Empty") && !page.contains(">Empty</a>"));
      assertTrue(log.toString().contains("Topic 'Lost' did not have a followable target."));
      assertTrue(log.toString().contains("Topic 'Empty' did not have a followable target."));
      // a chapter with no target is not an error
      assertTrue(page.contains("Part"));
      assertFalse(log.toString().contains("'Part'"));
    }
  }

  // Returns the link with the given text, unescaped.
  private static String _link(String page, String text)
  {
    Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>")
                          .matcher(page);
    // The link text is the failure message, so a missing link names itself.
    assertTrue(text, link.find());
    return link.group(1).replace("&amp;", "&");
  }
}
