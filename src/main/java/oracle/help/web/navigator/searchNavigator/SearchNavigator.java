package oracle.help.web.navigator.searchNavigator;

import java.io.UnsupportedEncodingException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.help.common.View;
import oracle.help.common.search.SearchExpression;
import oracle.help.web.OHWContext;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.log.OHWLogger;
import oracle.help.web.navigator.AbstractNavigator;
import oracle.help.web.util.StringUtils;

/**
 * Searches the set's search views. The query and its options are kept in the state, and the
 * search runs each time the page is shown, so the results survive switching tabs. A simple
 * search looks for all the words, ignoring case, in all sources; an advanced one matches all
 * words, any words or a boolean expression, with case and source as chosen.
 */
public class SearchNavigator extends AbstractNavigator
{
  // state keys
  private static final String _QUERY  = "searchQuery";
  private static final String _MATCH  = "searchMatch";
  private static final String _CASE   = "searchCase";
  private static final String _SOURCE = "searchSource";
  private static final String _START  = "searchStart";
  private static final String _MODE   = "searchMode";

  /**
   * Results per block, so the starts of the blocks are 1, 11, 21 and so on.
   */
  private static final int _BLOCK_SIZE = 10;
  private static final int _MAX_SEARCHES = 4;

  private SearchDispatcher _dispatcher;
  private final Map _data = new HashMap();

  public SearchNavigator()
  {
    super("search", "/navigators/search.uix");
  }

  public void initNavigator(PerLocaleConfiguration configuration)
  {
    super.initNavigator(configuration);
    _dispatcher = new SearchDispatcher(_MAX_SEARCHES,
                                       configuration.getGlobalConfiguration().getLogger(),
                                       (String) getResource().get("search_source_all"));
    for (Iterator it = getViews().iterator(); it.hasNext(); )
      _dispatcher.addView((View) it.next());

    // null when there is no choice of source
    _data.put("sources", _dispatcher.getSources());
  }

  public Map getData()
  {
    return _data;
  }

  /**
   * A submitted query replaces the search of the state; what its form leaves out takes the simple
   * search's value (all words, no case, all sources, the first block).
   */
  public void updateState(Map currentState, Map request, boolean isInitialState)
  {
    // A non-null query means the search form was sent. Even a blank query replaces the stored
    // search, and then nothing runs (see updateRequestState).
    String query = StringUtils.getSingletonString(request.get(_QUERY));
    if (query != null)
    {
      currentState.put(_QUERY, query);
      currentState.put(_MATCH, _get(request, _MATCH, "all"));
      currentState.put(_CASE, _get(request, _CASE, "false"));
      currentState.put(_SOURCE, _get(request, _SOURCE, "all"));
      // A new query shows the first block unless the form names another start.
      currentState.put(_START, _get(request, _START, "1"));
    }
    else if (request.get(_START) != null)
    {
      // A paging link carries only the start, so the query and its options stay. The value is
      // stored as sent; updateRequestState parses it and checks its range.
      currentState.put(_START, StringUtils.getSingletonString(request.get(_START)));
    }

    // The mode is kept apart from the query, so switching between the simple and advanced form
    // keeps the current search.
    if (request.get(_MODE) != null)
      currentState.put(_MODE, StringUtils.getSingletonString(request.get(_MODE)));
  }

  /**
   * Runs the search of the state, logs it and puts the block of results to show into the request
   * data.
   */
  public void updateRequestState(Map requestData, Map request, Map state, OHWContext oc)
  {
    String query = (String) state.get(_QUERY);
    String match = _get(state, _MATCH, "all");
    // Any value other than "true" searches without case.
    boolean caseSensitive = "true".equals(state.get(_CASE));
    String source = _get(state, _SOURCE, "all");

    // These are set before the blank-query check, so the form shows the query and options even
    // when no search runs.
    requestData.put("query", query);
    requestData.put("advanced", Boolean.valueOf("advanced".equals(state.get(_MODE))));
    requestData.put("match", match);
    requestData.put("caseSensitive", Boolean.valueOf(caseSensitive));
    requestData.put("source", source);

    if (query == null || "".equals(query.trim()))
      return;

    Iterator found;
    // "bool" parses the whole query as one expression. Otherwise the words are split on spaces,
    // and every match value other than "any" means all words.
    if ("bool".equals(match))
      found = _dispatcher.executeSearch(new SearchExpression(query, caseSensitive), source);
    else
      found = _dispatcher.executeSearch(StringUtils.splitString(query.trim(), " "),
                                        caseSensitive, !"any".equals(match), source);

    OHWLogger logger = oc.getGlobalConfiguration().getLogger();
    // A null result counts as a failed search. No results data is set, so generateLinkHelp returns
    // null.
    if (found == null)
    {
      logger.reportFailedSearchResult(query);
      return;
    }

    QueryResults results = new QueryResults(found, _BLOCK_SIZE, _dispatcher.hasMultipleViews());
    int count = results.getNumResults().intValue();
    logger.reportSearchResult(query, count);

    // a start that is not one of the results shows the first block
    int start;
    try
    {
      start = Integer.parseInt(_get(state, _START, "1"));
    }
    catch (NumberFormatException e)
    {
      start = 1;
    }
    // With 25 results, a start of 31, 0 or "x" shows 1-10. With no results, start is 1 and last is
    // 0.
    if (start < 1 || start > count)
      start = 1;

    List rows = new ArrayList();
    for (Iterator it = results.getResults(start).iterator(); it.hasNext(); )
    {
      QueryResults.ResultItemBean item = (QueryResults.ResultItemBean) it.next();
      Map row = new HashMap();
      row.put("text", item.getText());
      row.put("percentage", item.getPercentage());
      row.put("source", item.getSource());
      try
      {
        // A row whose link cannot be built is still shown, without a link.
        row.put("link", getTopicLink(oc, item.getTopic()));
      }
      catch (UnsupportedEncodingException e)
      {
        logger.errorUnexpectedException(oc, e);
      }
      rows.add(row);
    }

    requestData.put("results", rows);
    requestData.put("numResults", results.getNumResults());
    requestData.put("first", Integer.valueOf(start));
    // Example: start 21 with 25 results gives 5 rows, so last is 25.
    requestData.put("last", Integer.valueOf(start + rows.size() - 1));
    if (start > 1)
      requestData.put("previous", Integer.valueOf(Math.max(start - _BLOCK_SIZE, 1)));
    // Only when a result lies past this block: with 20 results, start 11 gets no next.
    if (start + _BLOCK_SIZE <= count)
      requestData.put("next", Integer.valueOf(start + _BLOCK_SIZE));
  }

  /**
   * A link to each block of the results shown.
   */
  public List generateLinkHelp(OHWContext oc)
  {
    Integer count = (Integer) oc.getReq().get("numResults");
    // numResults is only set when a search ran in this request.
    if (count == null)
      return null;

    List links = new ArrayList();
    try
    {
      // Example: 25 results give 1-10, 11-20 and 21-25; 0 results give an empty list.
      for (int start = 1; start <= count.intValue(); start += _BLOCK_SIZE)
      {
        int end = Math.min(start + _BLOCK_SIZE - 1, count.intValue());
        links.add(new AbstractMap.SimpleImmutableEntry(start + "-" + end,
                    getNavigatorLink(oc, "&" + _START + "=" + start)));
      }
    }
    catch (UnsupportedEncodingException e)
    {
      oc.getGlobalConfiguration().getLogger().errorUnexpectedException(oc, e);
    }
    return links;
  }

  // Returns the value of a request parameter or of the state, or missing.
  private static String _get(Map map, String key, String missing)
  {
    String value = StringUtils.getSingletonString(map.get(key));
    return (value == null) ? missing : value;
  }
}
