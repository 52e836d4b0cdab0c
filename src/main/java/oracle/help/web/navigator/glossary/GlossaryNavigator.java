package oracle.help.web.navigator.glossary;

import oracle.help.web.navigator.keywordNavigator.KeywordNavigator;

/**
 * Shows the terms of the set's glossary views as the index shows its entries: sorted for the
 * locale, each opening its definition topic. Its state keys are its own ("glossary..."), so the
 * index's accesstype and the index keys do not reach it.
 */
public class GlossaryNavigator extends KeywordNavigator
{
  public GlossaryNavigator()
  {
    // The mode key is "glossaryAccesstype", and the other keys start with "glossary", e.g.
    // glossaryPage.
    super("/navigators/glossary.uix", "glossaryAccesstype", "glossary");
  }
}
