package oracle.help.web.navigator.searchNavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import oracle.help.common.View;
import oracle.help.common.log.Logger;
import oracle.help.common.search.QueryHandler;
import oracle.help.common.search.QueryResult;
import oracle.help.common.search.SearchExpression;
import oracle.help.web.util.MultiIterator;

/**
 * Class for dispatching queries to a group of search indexes.
 * This class finds all QueryHandlers attached to all Views
 * in a list, dispatches queries to all View and returns the
 * results to the user.
 *
 * TODO this dispatcher only uses a simple algorithm for pooling.
 * Eventually, should come up with something which allocates
 * Threads based on the priorities in a preference file.
 *
 *
 */

public class SearchDispatcher
{
  /**
   * maxThreads caps how many searches run at once through the permit pool. allSourceLabel is the
   * display name for the "all" source choice.
   */
  public SearchDispatcher(int maxThreads, Logger logger, String allSourceLabel)
  {
    _logger = logger;
    _allSourceLabel = allSourceLabel;
    _queue = new PoolQueueManager(maxThreads);
  }


  /**
   * Add a view to the dispatcher.
   *
   * @param view the view with a queryHandler
   */
  public void addView(View view)
  {
    try {
      // A view whose data is not a QueryHandler throws ClassCastException here; it is logged and
      // the view is skipped.
      QueryHandler qh = (QueryHandler)view.getViewData();
      if (qh != null)
      {
        QueryHandlerBean p = new QueryHandlerBean(qh, view);
        _queryHandlers.add(p);
      }
    }
    catch (Exception e)
    {
      _logger.errorUnexpectedException(e);
    }
  }


  /**
   * Whether there is more then one view which has a query handler
   *
   * @return whether there is more then one view which has a query handler
   */
  public boolean hasMultipleViews()
  {
    return _queryHandlers.size() > 1;
  }


  /**
   * Get a list of the sources of each view which has a search index
   *
   * @return a list of the sources of each view which has a search index
   */
  public List getSources()
  {
    int size = _queryHandlers.size();
    // With fewer than two handlers there is nothing to choose between, so null is returned.
    if (size <= 1)
      return null;

    List sources = new ArrayList(size);
    // The "all" entry always comes first, and its value "all" matches the value _search treats as
    // no filter.
    SourceBean sb = new SourceBean(_allSourceLabel, "all");
    sources.add(sb);
    for (Iterator i = _queryHandlers.iterator(); i.hasNext(); )
    {
      View v = ((QueryHandlerBean)i.next()).getView();
      String t = v.getTitle();
      // Views with a null or empty title are left out, and titles are de-duplicated, so several
      // views can share one source entry.
      if ((t != null) && (! "".equals(t)))
      {
        boolean exists = false;
        for (Iterator j = sources.iterator(); j.hasNext(); )
        {
          SourceBean s = (SourceBean)j.next();
          if (s.getName().equals(t))
          {
            exists = true;
            break;
          }
        }

        if (! exists)
        {
          sb = new SourceBean(t, t);
          sources.add(sb);
        }
      }
    }

    // "All" plus a single distinct title offers no real choice, so null is returned unless there
    // are at least two distinct titles.
    if (sources.size() <= 2)
      return null;
    else
      return sources;
  }

  /**
   * Execute a search.
   *
   * @param se the search expression to execute
   * @param sourceFilter the source filter value
   * @return Iterator of QueryResultBeans which match the criteria
   */
  public Iterator executeSearch(SearchExpression se, String sourceFilter)
  {
    return _search(new QueryExecutor(se), sourceFilter);
  }

  /**
   * Execute a search.
   *
   * @param words words being searched for
   * @param isCaseSensitive whether the search should be case sensitive
   * @param allWords whether all the words must be found, else any of them
   * @param sourceFilter the source filter value
   * @return Iterator of QueryResultBeans which match the criteria
   */
  public Iterator executeSearch(String[] words, boolean isCaseSensitive,
                                     boolean allWords, String sourceFilter)
  {
    return _search(new QueryExecutor(words, isCaseSensitive, allWords),
                   sourceFilter);
  }

  /**
   * Execute a search, pooling with a PoolQueueManager
   *
   * @param qe the QueryExceutor, used to execute the query
   * @param sourceFilter the source filter value
   * @return Iterator of QueryResultBeans which match the criteria
   */
  private Iterator _search(QueryExecutor qe, String sourceFilter)
  {
    MultiIterator qrl = new MultiIterator();
    // If the wait for a permit is interrupted, the search returns null, the same as finding no
    // results.
    if (! _queue.obtainPermit())
      return null;

    try {
      for (Iterator i = _queryHandlers.iterator(); i.hasNext(); )
      {
        // filter data we do not need
        QueryHandlerBean qhp = (QueryHandlerBean)i.next();
        QueryHandler qh = qhp.getQueryHandler();
        View v = qhp.getView();
        if (v == null)
          continue;

        String source = v.getTitle();

        // A null filter or "all" searches every view; otherwise only views whose title equals the
        // filter are searched.
        if ((sourceFilter != null) &&
            (! "all".equals(sourceFilter)) &&
            (! sourceFilter.equals(source)))
          continue;

        // A failing handler is logged and skipped, so one broken index does not stop results from
        // the other views.
        try {
          Enumeration e = qe.search(qh);
          if ((e != null) && (e.hasMoreElements()))
          {
            // Results are copied into a list under the permit, so iteration after the permit is
            // returned does not call the handler.
            ArrayList list = new ArrayList();
            while (e.hasMoreElements())
            {
              QueryResult r = (QueryResult)e.nextElement();
              if (r != null)
                list.add(new QueryResultBean(r, v));
            }

            qrl.addIterator(list.iterator());
          }
        }
        catch (Exception e)
        {
          _logger.errorUnexpectedException(e);
        }
      } // end for all queryHandlers

    }
    finally {
      // The permit is returned even if the loop throws, so a failure cannot leak a slot.
      _queue.returnPermit();
    }

    // Null, not an empty iterator, means no results; callers must check for null.
    if (qrl.numIterators() == 0)
      return null;
    else
      return qrl;
  }

  public static class SourceBean
  {
    public SourceBean(String name, String value)
    {
      _name = name; _value = value;
    }
    public String getName()
    {
      return _name;
    }
    public String getValue()
    {
      return _value;
    }
    private final String _name;
    private final String _value;
  }


  private static class QueryExecutor
  {
    public QueryExecutor(SearchExpression se)
    {
      _se = se;
      _complex = false;
    }
    public QueryExecutor(String[] words, boolean isCaseSensitive,
                         boolean allWords)
    {
      _words = words;
      _caseSensitive = isCaseSensitive;
      _allWords = allWords;
      _complex = true;
    }

    public Enumeration search(QueryHandler qh) throws IOException
    {
      // The constructor used decides which executeQuery overload is called: word searches use the
      // word array form, other searches the SearchExpression form.
      if (_complex)
      {
        return qh.executeQuery(_words, _caseSensitive, _allWords);
      }
      else
        return qh.executeQuery(_se);
    }


    private SearchExpression _se;
    private String[] _words;
    private boolean _caseSensitive;
    private boolean _allWords;
    private final boolean _complex;
  }



  private static class PoolQueueManager
  {
    public PoolQueueManager(int maxThreads)
    {
      this._maxThreads = maxThreads;
    }

    /**
     * Obtain permission to execute on a thread.
     * Waits while maxThreads permits are in use.
     *
     * @return whether the thread has been granted permission
     */
    public synchronized boolean obtainPermit()
    {
      while (_activeThreads >= _maxThreads) {
        try {
          wait();
        }
        catch (InterruptedException x) {
          return false;
        }
      }
      _activeThreads++;
      return true;
    }

    /**
     * Return a permit to the pool.
     */
    public synchronized void returnPermit()
    {
      // One permit returned frees at most one waiter, so a single notify is enough.
      _activeThreads--;
      // we can only ever get one permit back at a time,
      // and can only add one more thread, so notify().
      notify();
    }

    private final int _maxThreads;
    private int _activeThreads;
  }


  public static class QueryHandlerBean
  {
    public QueryHandlerBean(QueryHandler qh, View v)
    {
      _qh = qh; _v = v;
    }
    public QueryHandler getQueryHandler()
    {
      return _qh;
    }
    public View getView()
    {
      return _v;
    }
    private final QueryHandler _qh;
    private final View _v;
  }


  public static class QueryResultBean
  {
    public QueryResultBean(QueryResult qr, View v)
    {
      _qr = qr; _v = v;
    }
    public QueryResult getQueryResult()
    {
      return _qr;
    }
    public View getView()
    {
      return _v;
    }
    private final QueryResult _qr;
    private final View _v;
  }


  private List _queryHandlers = new ArrayList();
  private final String _allSourceLabel;
  private final Logger _logger;
  private Integer _activeThreads = new Integer(0);
  private final PoolQueueManager _queue;
}
