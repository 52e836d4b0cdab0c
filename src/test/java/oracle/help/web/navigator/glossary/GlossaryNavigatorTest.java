/*
 * Starts the test help server, follows the Glossary tab from the first help page, and checks that
 * the glossary lists its terms alphabetically. It then checks that a term's link opens that term's
 * page in the view-topic navigator. Navigator ids are read from the page's own links, so the test
 * does not depend on fixed tab numbers.
 */
package oracle.help.web.navigator.glossary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.web.OHWTestServer;

import org.junit.Test;

public class GlossaryNavigatorTest
{
  @Test
  public void theGlossaryListsItsTermsInOrderAndATermOpensItsDefinition() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start())
    {
      String first = server.get("/help").body();
      Matcher tab = Pattern.compile("<a href=\"([^\"]*)\">Glossary</a>").matcher(first);
      assertTrue(tab.find());
      // The href comes HTML-escaped, so each "&amp;" is turned back into "&" before the path is
      // requested.
      String glossary = server.get(tab.group(1).replace("&amp;", "&")).body();
      assertTrue(glossary.contains("<b>Glossary</b>"));

      // the view-topic navigator is the last tab
      int viewTopic = 0;
      // Keeps the largest navId among the tab links; for example, tabs 0 to 4 give 4.
      for (Matcher navId = Pattern.compile("navId=(\\d+)&oldNavSetId").matcher(glossary);
           navId.find(); )
        viewTopic = Math.max(viewTopic, Integer.parseInt(navId.group(1)));

      // sorted, though "server" comes first in the glossary file
      Matcher term = Pattern.compile("<a href=\"([^\"]*)\">(\\w+)</a>")
                            .matcher(glossary.substring(glossary.indexOf("id=\"entries\"")));
      assertTrue(term.find());
      assertEquals("client", term.group(2));
      assertTrue(term.find());
      assertEquals("server", term.group(2));
      // uri() gives the address the response came from, so the check sees where the term's link
      // finally led.
      String topic = server.get(term.group(1).replace("&amp;", "&")).uri().toString();
      assertTrue(topic.matches(".*[?&]navId=" + viewTopic + "&.*vtTopicFile=[^&]*server\\.html.*"));
    }
  }
}
