/*
 * Stand-in for the help library's search expression, a library that cannot be had: words joined
 * by AND, OR and NOT, read left to right; words with no operator between them are joined by AND.
 */
package oracle.help.common.search;

import java.util.ArrayList;
import java.util.List;

public class SearchExpression
{
  /**
   * Reads an expression such as "server AND NOT client".
   */
  public SearchExpression(String expression, boolean caseSensitive)
  {
    _caseSensitive = caseSensitive;
    String[] tokens = expression.trim().split("\\s+");
    boolean or = false, not = false;
    for (int i = 0; i < tokens.length; i++)
    {
      if ("AND".equals(tokens[i]))
        or = false;
      else if ("OR".equals(tokens[i]))
        or = true;
      else if ("NOT".equals(tokens[i]))
        not = !not;
      else if (tokens[i].length() > 0)
      {
        _terms.add(new Object[] { tokens[i], Boolean.valueOf(or), Boolean.valueOf(not) });
        or = false;
        not = false;
      }
    }
  }

  /**
   * Words that must all (or, with allWords false, may any) be found.
   */
  SearchExpression(String[] words, boolean allWords, boolean caseSensitive)
  {
    _caseSensitive = caseSensitive;
    for (int i = 0; i < words.length; i++)
      _terms.add(new Object[] { words[i], Boolean.valueOf(!allWords), Boolean.FALSE });
  }

  /**
   * Returns 0 when the words of a text do not match, else the number of times the expression's
   * words are found in them.
   */
  int score(String[] textWords)
  {
    boolean match = false;
    int score = 0;
    for (int i = 0; i < _terms.size(); i++)
    {
      Object[] term = (Object[]) _terms.get(i);
      int count = 0;
      for (int j = 0; j < textWords.length; j++)
      {
        if (_caseSensitive ? textWords[j].equals(term[0])
                           : textWords[j].equalsIgnoreCase((String) term[0]))
          count++;
      }
      boolean not = ((Boolean) term[2]).booleanValue();
      boolean found = not ? (count == 0) : (count > 0);
      if (i == 0)
        match = found;
      else if (((Boolean) term[1]).booleanValue())
        match = match || found;
      else
        match = match && found;
      if (!not)
        score += count;
    }
    return match ? Math.max(score, 1) : 0;
  }

  private final boolean _caseSensitive;
  // each term: the word, joined by OR (else AND), negated
  private final List _terms = new ArrayList();
}
