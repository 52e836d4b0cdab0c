/*
 * Checks the configuration parser. A sample configuration must give the book the expected
 * navigator set, and each malformed file must fail with a ConfigParseException whose message says
 * what is wrong. Each broken case is written to its own temporary file and parsed in turn.
 */
package oracle.help.web.config.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import oracle.help.web.config.GlobalConfiguration;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.data.NavigatorBean;
import oracle.help.web.data.NavigatorSetBean;
import oracle.help.web.navigator.NavigatorManager;
import oracle.help.web.navigator.keywordNavigator.KeywordNavigator;
import oracle.help.web.navigator.viewTopic.ViewTopicNavigator;

import org.junit.Test;

public class OHWParserTest
{
  @Test
  public void configurationGivesEachBookItsNavigatorSet() throws Exception
  {
    GlobalConfiguration config =
      new OHWParser(getClass().getResource("/parser/ohwconfig.xml"), null).getGlobalConfiguration();
    // Takes the default locale's configuration through its tracker.
    PerLocaleConfiguration plc =
      config.getPerLocaleConfiguration(config.getDefaultLocaleInfo()).getPerLocaleConfiguration();
    NavigatorManager manager = plc.getNavigatorManager();
    NavigatorSetBean navSet = manager.getNavigatorSetById("book");

    // the two index views share one navigator, labelled by the first view (else by its resources)
    List navigators = navSet.getNavigators();
    assertEquals(2, navigators.size());
    NavigatorBean index = (NavigatorBean) navigators.get(0);
    assertTrue(index.getRealNavigator() instanceof KeywordNavigator);
    assertEquals("Index", index.getLabel());
    assertTrue(((NavigatorBean) navigators.get(1)).getRealNavigator() instanceof ViewTopicNavigator);
    // The view-topic navigator sits at position 1, after the shared index navigator.
    assertEquals(1, manager.getViewTopicNavigatorIndex(navSet));
    assertEquals("Book", navSet.getLabel());
  }

  @Test
  public void configurationErrorsAreConfigParseExceptions() throws Exception
  {
    // Each broken file pairs by position with the text its error must contain: an unknown element,
    // an unknown version, a locale without a language, and a document cut short.
    String[] broken = {
      "<helpConfiguration version='2.0'><locales/><menus/></helpConfiguration>",
      "<helpConfiguration version='9.9'><locales/></helpConfiguration>",
      "<helpConfiguration version='2.0'><locales><locale/></locales></helpConfiguration>",
      "<helpConfiguration version='2.0'>",
    };
    String[] messages = { "'menus' is not recognized", "not a recognized version",
                          "'language' is required", "empty" };
    for (int i = 0; i < broken.length; i++)
    {
      File file = File.createTempFile("ohwconfig", ".xml");
      file.deleteOnExit();
      Files.write(file.toPath(), broken[i].getBytes("UTF-8"));
      OHWParser parser = new OHWParser(file.toURI().toURL(), null);
      // The constructor does not fail here; the error only comes from getGlobalConfiguration.
      ConfigParseException e =
        assertThrows(ConfigParseException.class, parser::getGlobalConfiguration);
      // The message is also the assertion text, so a mismatch shows what the parser actually
      // reported.
      assertTrue(e.getMessage(), e.getMessage().contains(messages[i]));
    }
  }
}
