package oracle.help.web.navigator.keywordNavigator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.web.OHWTestServer;

import org.junit.Test;

public class KeywordNavigatorTest
{
  @Test
  public void theIndexPagesJumpsAndOpensItsEntries() throws Exception
  {
    // The path is relative to the working directory, so the test must run from the project root.
    String config = new File("src/test/resources/index/ohwconfig.xml").toURI().toString();
    try (OHWTestServer server = OHWTestServer.start(config))
    {
      // page one of two, sorted for the locale, labelled and described by its range
      String first = server.get("/help").body();
      assertTrue(first.contains("<h3>" + _range("apple", "entry 19") + "</h3>"));
      assertTrue(first.contains("Page contains index entries: " + _range("apple", "entry 19")));
      // Page one ends at "entry 19", so "setup" is not on it, and as the first page it has no
      // previous link.
      assertFalse(first.contains(">setup<") || first.contains("rel=\"prev\""));
      assertTrue(first.contains(">" + _range("setup", "Zebra") + "</option>"));

      String second = server.get(_link(first, "rel=\"next\" href")).body();
      assertTrue(second.contains("<h3>" + _range("setup", "Zebra") + "</h3>"));
      assertFalse(second.contains("rel=\"next\""));
      assertTrue(server.get(_link(second, "rel=\"prev\" href")).body().contains(">apple<"));

      // the site navigation links go to each page
      String site = first.substring(first.indexOf("id=\"siteNavigation\""));
      assertTrue(server.get(_link(site, "a href")).body().contains(">apple<"));
      // The second site link is the first link after the first </li>.
      assertTrue(server.get(_link(site.substring(site.indexOf("</li>")), "a href")).body()
                       .contains(">Zebra<"));

      // a jump goes to the page of the first entry at or after the text, else the last
      String[][] jumps = { { "0", ">apple<" }, { "f", ">setup<" }, { "zz", ">setup<" } };
      for (int i = 0; i < jumps.length; i++)
        assertTrue(server.get("/help?navSetId=index&navId=0&indexGoto=" + jumps[i][0]).body()
                         .contains(jumps[i][1]));

      // one topic opens in the view-topic navigator
      HttpResponse<String> topic = server.get(_link(first, "a href", "apple"));
      assertTrue(topic.uri().toString().matches(".*[?&]navId=1&.*vtTopicFile=[^&]*b\\.html.*"));

      // several topics show a topics page, whose back link shows the list again
      String topics = server.get(_link(second, "a href", "setup")).body();
      assertTrue(topics.contains("Topics for &#034;setup&#034;"));
      assertTrue(server.get(_link(topics, "a href", "Topic A")).uri().toString()
                       .matches(".*[?&]navId=1&.*a\\.html.*"));
      assertTrue(topics.contains(">Topic B</a>"));
      assertTrue(server.get(_link(topics, "a href", "Index Entries")).body().contains(">Zebra<"));
    }

    // no site navigation links when the configuration does not ask for them
    try (OHWTestServer server = OHWTestServer.start())
    {
      String sample = server.get("/help").body();
      Matcher tab = Pattern.compile("<a href=\"([^\"]*)\">Index</a>").matcher(sample);
      // With the default configuration the Index tab link is followed if the page has one;
      // otherwise the first page must already be the index.
      if (tab.find())
        sample = server.get(tab.group(1).replace("&amp;", "&")).body();
      assertTrue(sample.contains("<b>Index</b>") && sample.contains(">configuring<"));
      assertFalse(sample.contains("siteNavigation"));
    }
  }

  private static String _range(String first, String last)
  {
    return "&#034;" + first + "&#034; to &#034;" + last + "&#034;";
  }

  // the first link after the marker (whose text is given, if it is)
  private static String _link(String page, String marker, String... text)
  {
    String label = (text.length == 0) ? "[^<]*" : Pattern.quote(text[0]);
    Matcher m = Pattern.compile(Pattern.quote(marker) + "=\"([^\"]*)\">" + label + "<")
                       .matcher(page);
    assertTrue(m.find());
    // Links may be absolute; the scheme and host are cut off because server.get takes a path.
    return m.group(1).replace("&amp;", "&").replaceFirst("^http://[^/]*", "");
  }
}
