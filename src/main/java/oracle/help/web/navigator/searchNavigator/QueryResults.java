/*
 * Collects search hits from an iterator of SearchDispatcher.QueryResultBean objects and wraps each
 * one as a ResultItemBean. It sorts them by descending raw score and hands them out in pages of
 * blockSize. While reading the iterator, the constructor records the highest score, which the
 * beans later use to show every score as a percentage of the best hit. The beans are inner
 * classes, not static ones, so they read the enclosing object's score maximum and source flag.
 */
package oracle.help.web.navigator.searchNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.search.QueryResult;

public class QueryResults
{
  /**
   * Every element of qrl must be a QueryResultBean or the cast fails. _normalizedScore starts at
   * 0, so it ends as the largest positive score seen.
   */
  public QueryResults(Iterator qrl, int blockSize, boolean showSource)
  {
    _blockSize = blockSize;
    ArrayList list = new ArrayList();

    while (qrl.hasNext())
    {
      SearchDispatcher.QueryResultBean qrb =
        (SearchDispatcher.QueryResultBean)qrl.next();
      QueryResult qr = qrb.getQueryResult();
      View v = qrb.getView();
      int score = qr.getResultScore();
      if (score > _normalizedScore)
        _normalizedScore = score;

      list.add(new ResultItemBean(qr, v));
    }

    Collections.sort(list, _RESULTS_COMP);

    _showSource = showSource;

    _results = list;
  }


  public List getResults(int displayIndex1Based)
  {
    // Takes a 1-based start; for example, blockSize 10 with 25 results and index 21 gives indices
    // 20 to 25, five items. The start must lie between 1 and size+1, or subList throws.
    displayIndex1Based--; // switch to index 0-based
    int fromIndex = displayIndex1Based;
    int toIndex = displayIndex1Based +_blockSize < _results.size() ?
                    displayIndex1Based +_blockSize : _results.size();

    return _results.subList(fromIndex, toIndex);
  }


  public Integer getNumResults()
  {
    return new Integer(_results.size());
  }


  public static class ResultsComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      if ((!(o1 instanceof ResultItemBean)) ||
          (!(o2 instanceof ResultItemBean)))
        throw new IllegalArgumentException();

      // reverse order
      return ((ResultItemBean)o2).getRawScore() -
             ((ResultItemBean)o1).getRawScore();
    }
  }


  public class ResultItemBean
  {
    public ResultItemBean(QueryResult qr, View v)
    {
      _qr = qr;
      _v = v;
    }

    public String getText()
    {
      return _qr.getResultTopic().getLabel();
    }

    public String getPercentage()
    {
      return new StringBuffer().append(_normalizeScore
                                      (_qr.getResultScore()))
                               .append("%")
                               .toString();
    }

    public int getRawScore()
    {
      return _qr.getResultScore();
    }

    public String getSource()
    {
      if (! QueryResults.this._showSource)
        return null;

      return _v.getTitle();
    }

    public Topic getTopic()
    {
      if (_qr == null)
        return null;
      return _qr.getResultTopic();
    }

    private int _normalizeScore(int rawScore)
    {
      // A raw score of 60 with a best score of 80 gives 60/80*100 = 75, so the top hit always
      // shows 100%.
      return (int)(((double)rawScore /
                   (double)QueryResults.this._normalizedScore) * 100);
    }

    private final QueryResult _qr;
    private final View _v;
  }


  private final List _results;
  private final int _blockSize;
  private final boolean _showSource;
  private int _normalizedScore;


  private static final ResultsComparator _RESULTS_COMP =
    new ResultsComparator();
}
