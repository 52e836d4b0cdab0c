/*
 * Checks the first visit to /help and what happens when the configuration file cannot be found.
 * Each test starts and closes its own embedded server.
 */
package oracle.help.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class StartTest
{
  @Test
  public void firstVisitShowsTheFirstNavigatorWithATabForEachNavigator() throws Exception
  {
    try (OHWTestServer server = OHWTestServer.start())
    {
      HttpResponse<String> first = server.get("/help");
      assertEquals(200, first.statusCode());
      // A bare /help redirects to the state URI for the sample navigator set with navigator 0
      // selected; uri() gives the final address after the redirects.
      assertTrue(first.uri().toString().endsWith("/help/state?navSetId=sample&navId=0"));
      assertTrue(first.body().contains(
        ResourceBundle.getBundle("oracle.help.web.resource.OHWBundle")
                      .getString("core.default_branding_text") + " 2.0 Beta"));

      // each tab opens its navigator, which then shows the first as a tab
      Matcher tab = Pattern.compile("<a href=\"([^\"]*oldNavId=0)\">([^<]*)</a>")
                           .matcher(first.body());
      // Tabs are the links carrying oldNavId=0. Each one must open a page that shows its label in
      // bold and still links to navigator 0.
      int tabs = 0;
      while (tab.find())
      {
        HttpResponse<String> page = server.get(tab.group(1));
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<b>" + tab.group(2) + "</b>"));
        assertTrue(page.body().matches("(?s).*<a href=\"[^\"]*navId=0[^\"]*\">[^<]*</a>.*"));
        tabs++;
      }
      // Keeps the loop from passing when no tab link matched at all.
      assertTrue(tabs > 0);
    }
  }

  @Test
  public void aMissingConfigurationShowsTheConfigurationErrorPage() throws Exception
  {
    // With a configuration path that does not exist, every kind of request must show the
    // configuration error page: the start page, a topic file and a topic lookup.
    try (OHWTestServer server = OHWTestServer.start("/WEB-INF/missing.xml"))
    {
      String[] requests = { "/help", "/help/topics/sample/intro.html", "/help?topic=intro" };
      for (int i = 0; i < requests.length; i++)
      {
        HttpResponse<String> page = server.get(requests[i]);
        assertTrue(page.body().contains("Configuration Error"));
        assertTrue(page.body().contains("OHW configuration file error detected. " +
                                        "Please contact the system administrator."));
      }
    }
  }
}
