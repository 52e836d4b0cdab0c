/*
 * Drives the search pages as a user would: follows links by their text, submits the search form
 * rebuilt from its action and hidden fields, and reads result titles from the results list. Most
 * tests use the default configuration. The source and paging tests start a server whose
 * configuration has two search views. _submit also captures System.err during the request, so
 * tests can check the search log line. Each test starts and closes its own server, so no session
 * carries over from one test to the next.
 */
package oracle.help.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class SearchTest
{
  @Test
  public void aSimpleSearchFindsAWordAtFullScoreLinksItsTopicAndIsLogged() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start())
    {
      // Reaches the search page through the link on the start page, not through a fixed URI.
      String search = _follow(server, server.get("/help").body(), "Search");
      StringBuffer log = new StringBuffer();
      String page = _submit(server, search, "searchQuery=listens", log);
      assertEquals(Arrays.asList("Configuring"), _results(page));
      // A one-word match is scored 100%, shown at the start of its list item.
      assertTrue(page.contains("<li>100%"));
      assertTrue(log.toString().contains("Search for 'listens' yielded 1 results."));
      // The result link must lead to a topic page that loads.
      assertEquals(200, server.get(_link(page, "Configuring")).statusCode());
    }
  }

  @Test
  public void anAdvancedSearchMatchesAllWordsAnyWordsABooleanExpressionAndCase() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start())
    {
      String search = _follow(server, server.get("/help").body(), "Search");
      String advanced = _follow(server, search, "Advanced Search");
      assertTrue(advanced.contains("name=\"searchMatch\" value=\"bool\""));
      assertTrue(advanced.contains("name=\"searchCase\" value=\"true\""));

      // all needs both words and any needs either: Introduction has both, while Installing lacks
      // one of them.
      List all = _results(_submit(server, advanced, "searchQuery=server+client&searchMatch=all", null));
      List any = _results(_submit(server, advanced, "searchQuery=server+client&searchMatch=any", null));
      assertTrue(all.contains("Introduction") && !all.contains("Installing"));
      assertTrue(any.contains("Introduction") && any.contains("Installing"));
      // With searchCase=true only the Server topic matches the capitalised word; without it, the
      // Client topic matches as well.
      assertEquals(Arrays.asList("Server"), _results(_submit(server, advanced,
                   "searchQuery=Server&searchMatch=all&searchCase=true", null)));
      assertTrue(_results(_submit(server, advanced, "searchQuery=Server&searchMatch=all", null))
                   .contains("Client"));
      // The boolean expression drops topics containing client, and the results must come back in
      // this order.
      assertEquals(Arrays.asList("Installing", "Configuring"), _results(_submit(server, advanced,
                   "searchQuery=server+AND+NOT+client&searchMatch=bool", null)));
    }
  }

  @Test
  public void aWordInNoTopicGivesTheNoResultsTextAndIsLoggedAsSuch() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start())
    {
      StringBuffer log = new StringBuffer();
      String page = _submit(server, _follow(server, server.get("/help").body(), "Search"),
                            "searchQuery=zebra", log);
      // The page shows the no-results text, and the log says "no results" rather than a count of
      // zero.
      assertTrue(page.contains("Your search returned no results."));
      assertTrue(log.toString().contains("Search for 'zebra' yielded no results."));
    }
  }

  // The test help set has two search views titled Guide and Notes, over the same six topics.
  @Test
  public void aChoiceOfSourcesFiltersTheResults() throws Exception
  {
    try (OHWTestServer server = _startTwoSources())
    {
      String advanced = _follow(server, server.get("/help").body(), "Advanced Search");
      // The source list offers each search view by its title.
      assertTrue(advanced.contains("<option value=\"Notes\" >Notes</option>"));
      String all = _submit(server, advanced, "searchQuery=word&searchSource=all", null);
      // With all sources, each result is tagged with the view it came from.
      assertTrue(all.contains("(Source: Guide)") && all.contains("(Source: Notes)"));
      String notes = _submit(server, advanced, "searchQuery=word&searchSource=Notes", null);
      // Restricted to Notes, the six topics each appear once and none carries the Guide tag.
      assertEquals(6, _results(notes).size());
      assertTrue(!notes.contains("(Source: Guide)"));
    }
  }

  @Test
  public void moreResultsThanABlockPageOnAndBack() throws Exception
  {
    try (OHWTestServer server = _startTwoSources())
    {
      // The start page carries the same search form. Six topics in each of two views give 12
      // results, so the first block shows 10.
      String first = _submit(server, server.get("/help").body(), "searchQuery=word", null);
      assertEquals(10, _results(first).size());
      assertTrue(first.contains("<ul id=\"siteNavigation\">"));
      // Next must lead to the same place as the block link labelled 11-12.
      assertEquals(_link(first, "11-12"), _link(first, "Next"));

      // The second block holds the remaining 2 results.
      String second = server.get(_link(first, "Next")).body();
      assertEquals(2, _results(second).size());
      // the search and its block are kept across a switch of tabs
      second = _follow(server, _follow(server, second, "View Topic"), "Search");
      // The page shows the second block again, and Previous goes back to the first 10.
      assertEquals(2, _results(second).size());
      assertEquals(10, _results(server.get(_link(second, "Previous")).body()).size());
    }
  }

  private static OHWTestServer _startTwoSources() throws Exception
  {
    // A file URI, so the override init parameter points at the two-source configuration.
    return OHWTestServer.start(new File("src/test/resources/search/ohwconfig.xml").toURI()
                                 .toString());
  }

  // GETs the link of the page with the text.
  private static String _follow(OHWTestServer server, String page, String text) throws Exception
  {
    return server.get(_link(page, text)).body();
  }

  private static String _link(String page, String text)
  {
    // text is used as part of a regular expression, so callers pass plain link texts. Only the
    // first match counts, and &amp; in the href is turned back into & so that the link can be
    // requested.
    Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page);
    // Fails with the link text as its message when no such link exists.
    assertTrue(text, link.find());
    return link.group(1).replace("&amp;", "&");
  }

  // Submits the page's search form with its hidden fields and the given ones; log, when given,
  // gets what the server wrote to System.err meanwhile.
  private static String _submit(OHWTestServer server, String page, String fields,
                                StringBuffer log) throws Exception
  {
    // Rebuilds the GET a browser would send: the form action, then the given fields, then each
    // hidden field exactly as written in the page, without further encoding.
    Matcher form = Pattern.compile("(?s)<form id=\"search\" method=\"get\" action=\"([^\"]*)\">" +
                                   "(.*?)</form>").matcher(page);
    assertTrue(form.find());
    StringBuilder url = new StringBuilder(form.group(1)).append('?').append(fields);
    Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"")
                            .matcher(form.group(2));
    while (hidden.find())
      url.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));

    // System.err is swapped for a buffer for the length of the request and restored in finally
    // even when the request fails. The embedded server writes to System.err in the same JVM, so
    // its log lines land here.
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true));
    try
    {
      return server.get(url.toString()).body();
    }
    finally
    {
      System.setErr(err);
      // When log is null the captured text is dropped.
      if (log != null)
        log.append(out.toString("UTF-8"));
    }
  }

  // The topic texts of the results shown.
  private static List _results(String page)
  {
    List texts = new ArrayList();
    // Only links inside the results list count, so links elsewhere on the page are ignored; a page
    // without the list gives an empty list.
    Matcher results = Pattern.compile("(?s)<ol id=\"results\"[^>]*>(.*?)</ol>").matcher(page);
    if (results.find())
    {
      Matcher link = Pattern.compile("<a href=\"[^\"]*\">([^<]*)</a>").matcher(results.group(1));
      while (link.find())
        texts.add(link.group(1));
    }
    return texts;
  }
}
