/*
 * Runs the application against a configuration with several locales, a locale provider, a branding
 * provider and a custom locale determiner. It checks which book and which branding each request
 * gets. assertBook tells the chosen locale by the navigator-set id in the page's links. The nested
 * Provider, Brandings and Determiner classes are the plug-ins that configuration uses. The cache
 * test builds its own GlobalConfiguration through OHWParser instead of using the server.
 */
package oracle.help.web.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import oracle.help.web.OHWTestServer;
import oracle.help.web.config.cache.PerLocaleConfigurationTracker;
import oracle.help.web.config.parser.OHWParser;
import oracle.help.web.data.BrandingBean;
import oracle.help.web.data.ContentLocationBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Four locales (en, fr_CA, en with the group staff, it) and one more (de) from a provider, each
 * with its own book; a cache of one configuration; brandings of each kind.
 */
public class LocalesTest
{
  /**
   * Read both by the shared server and by the parser in the cache test, so both use the same
   * configuration.
   */
  private static final File _CONFIG = new File("src/test/resources/locales/ohwconfig.xml");
  private static OHWTestServer _server;

  @BeforeClass
  public static void start() throws Exception
  {
    _server = OHWTestServer.start(_CONFIG.toURI().toString());
  }

  @AfterClass
  public static void stop() throws Exception
  {
    _server.close();
  }

  @Test
  public void parameterHeaderAndDeterminerChooseTheLocaleAndGroup() throws Exception
  {
    // The locale parameter is accepted with either an underscore or a hyphen.
    assertBook("book", _server.get("/help?locale=fr_CA"));
    assertBook("book", _server.get("/help?locale=fr-CA"));
    // An unknown locale, or no locale at all, falls back to the default book, sample.
    assertBook("sample", _server.get("/help?locale=xx"));
    assertBook("sample", _server.get("/help"));
    // The group parameter selects the staff entry for en.
    assertBook("staff", _server.get("/help?locale=en&group=staff"));
    // the header comes with each request (the test client drops it on redirects)
    assertBook("book", _server.send(HttpRequest.newBuilder(
                         URI.create(_server.url("/help?navSetId=book&navId=0")))
                         .header("Accept-Language", "it;q=0.5, fr-CA;q=0.8")));
    // de exists only through the Provider class below.
    assertBook("de", _server.get("/help?locale=de"));
    // the configured determiner
    assertBook("libro", _server.get("/help?navSetId=libro&navId=0&lang=it"));
  }

  @Test
  public void eachKindOfBrandingShowsForItsLocale() throws Exception
  {
    // it gets its branding from the Brandings class below; en is expected to show the core default
    // branding text followed by the version.
    assertTrue(_server.get("/help?locale=fr_CA").body().contains("Aide"));
    assertTrue(_server.get("/help?locale=de").body().contains("Hilfe"));
    assertTrue(_server.get("/help?locale=it").body().contains("Aiuto"));
    assertTrue(_server.get("/help?locale=en").body().contains(
      ResourceBundle.getBundle("oracle.help.web.resource.OHWBundle", Locale.ENGLISH)
                    .getString("core.default_branding_text") + " 2.0 Beta"));
  }

  @Test
  public void theLeastRecentlyUsedConfigurationIsUnloadedAndLoadedAgain() throws Exception
  {
    // Built directly by the parser, outside the server, so the cache this test fills is its own.
    GlobalConfiguration config =
      new OHWParser(_CONFIG.toURI().toURL(), null).getGlobalConfiguration();
    PerLocaleConfigurationTracker english =
      config.getPerLocaleConfiguration(new DefaultLocaleInfo(Locale.ENGLISH, null));
    PerLocaleConfiguration englishConfig = english.getPerLocaleConfiguration();
    assertNotNull(englishConfig.getLibrary());

    // With a cache of one configuration, loading Italian unloads English. The old English object
    // loses its library, while the tracker loads a fresh configuration on the next request.
    config.getPerLocaleConfiguration(new DefaultLocaleInfo(Locale.ITALIAN, null));
    assertNull(englishConfig.getLibrary());
    assertNotNull(english.getPerLocaleConfiguration().getLibrary());
  }

  private static void assertBook(String navSetId, HttpResponse<String> page)
  {
    assertEquals(200, page.statusCode());
    // Links to navigator 1 of the chosen set contain its id, so this match shows which book the
    // page belongs to.
    assertTrue(page.body().contains("?navSetId=" + navSetId + "&navId=1&"));
  }

  /**
   * Adds the locale de with the book "de".
   */
  public static class Provider extends PerLocaleInfoProvider
  {
    /**
     * Builds one German locale entry whose only book and only content location both point at the
     * parser test's book files; any failure is rethrown as a configuration exception.
     */
    public Collection getPerLocaleInfos(ServletConfig sc)
    {
      try
      {
        final File book = new File("src/test/resources/parser/book/book.hs");
        return Collections.singleton(new PerLocaleInfo()
        {
          public Collection getBookInfos()
          {
            return Collections.singleton(new LazyHelpsetBookInfo("de", _url(book), null));
          }
          public LocaleInfo getLocaleInfo()
          {
            return new DefaultLocaleInfo(Locale.GERMAN, null);
          }
          public Collection getContentLocations()
          {
            // The content location's id is de, and its base is the directory that holds book.hs.
            return Collections.singleton(new ContentLocationBean("de", _url(book.getParentFile())));
          }
        });
      }
      catch (Exception e)
      {
        throw new OHWConfigurationException(e.getMessage());
      }
    }

    private static java.net.URL _url(File file)
    {
      try
      {
        return file.toURI().toURL();
      }
      catch (Exception e)
      {
        throw new OHWConfigurationException(e.getMessage());
      }
    }
  }

  /**
   * Brands the Italian pages.
   */
  public static class Brandings extends BrandingsProvider
  {
    public BrandingBean getBrandings(Locale locale)
    {
      // Only Italian gets a branding; every other locale gets null.
      return Locale.ITALIAN.equals(locale) ? new BrandingBean("Aiuto", null, null) : null;
    }
  }

  /**
   * Chooses the locale whose language the "lang" parameter names, else as the default does.
   */
  public static class Determiner extends DefaultLocaleDeterminer
  {
    public LocaleInfo getEffectiveLocaleInfo(Map params, HttpServletRequest req, Set infos,
                                             LocaleInfo defaultInfo)
    {
      // Returns the first locale whose language equals the lang parameter. Without lang,
      // getParameter gives null, nothing matches, and the default determiner decides.
      for (Iterator it = infos.iterator(); it.hasNext(); )
      {
        LocaleInfo info = (LocaleInfo) it.next();
        if (info.getLocale().getLanguage().equals(req.getParameter("lang")))
          return info;
      }
      return super.getEffectiveLocaleInfo(params, req, infos, defaultInfo);
    }
  }
}
