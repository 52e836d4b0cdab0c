package oracle.help.web.navigator.keywordNavigator;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;
import oracle.help.web.OHWContext;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.navigator.AbstractNavigator;
import oracle.help.web.util.StringUtils;

/**
 * Shows the keyword index of the set's index views: the entries sorted for the locale, in pages
 * of _PAGE_SIZE labelled by the short names of their first and last entry. An entry with one
 * topic links to it in the view-topic navigator; an entry with several shows its topics page
 * (accesstype=topics), and accesstype=keywords shows the list again. A jump text goes to the page
 * of the first entry at or after it.
 */
public class KeywordNavigator extends AbstractNavigator
{
  public KeywordNavigator()
  {
    this("/navigators/index.uix", "accesstype", "index");
  }

  /**
   * @param page the page that displays the navigator
   * @param accessKey the state key of the mode, "keywords" (the list) or "topics"
   * @param keyPrefix the prefix of the other state keys: Page, Entry, and Goto for a jump
   */
  protected KeywordNavigator(String page, String accessKey, String keyPrefix)
  {
    // Every keyword navigator, the glossary included, takes its strings under the "index" prefix.
    super("index", page);
    _accessKey = accessKey;
    _pageKey = keyPrefix + "Page";
    _entryKey = keyPrefix + "Entry";
    _gotoKey = keyPrefix + "Goto";
    // the page names its form fields by these
    _data.put("accessKey", _accessKey);
    _data.put("pageKey", _pageKey);
    _data.put("gotoKey", _gotoKey);
  }

  public void initNavigator(PerLocaleConfiguration configuration)
  {
    super.initNavigator(configuration);

    // The same collator sorts the entries and searches them in _getClosestEntry, so the search
    // order matches the list order.
    final Collator collator = Collator.getInstance(configuration.getLocale());
    List entries = new ArrayList();
    for (Iterator it = getViews().iterator(); it.hasNext(); )
    {
      Object data = ((View) it.next()).getViewData();
      // a view whose data cannot be read adds no entries
      if (data instanceof TopicBaseBean[])
        entries.addAll(Arrays.asList((TopicBaseBean[]) data));
    }
    // Collections.sort is stable, so entries with equal sorting text keep the order of their
    // views.
    Collections.sort(entries, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        return collator.compare(((TopicBaseBean) a).getSortingText(),
                                ((TopicBaseBean) b).getSortingText());
      }
    });

    _collator = collator;
    _entries = entries;
    _names = new NamesProvider(entries, configuration.getLocale());
  }

  public Map getData()
  {
    return _data;
  }

  public String getCurrentStateAsString(Map requestData)
  {
    String range = (String) requestData.get("range");
    // Without a range, a topics page is described by its keyword.
    return (range != null) ? range : (String) requestData.get("keyword");
  }

  public String getPageDescription(Map requestData)
  {
    String range = (String) requestData.get("range");
    if (range == null)
      return null;
    return MessageFormat.format((String) getResource().get("page_description"),
                                new Object[] { range });
  }

  /**
   * Returns a link to each page of the index, labelled by its range.
   */
  public List generateLinkHelp(OHWContext oc)
  {
    List links = new ArrayList();
    try
    {
      // One link per started page: 41 entries give pages 0, 1 and 2, and no entries give no links.
      for (int page = 0; page * _PAGE_SIZE < _entries.size(); page++)
        links.add(_getPageLink(oc, page));
    }
    catch (UnsupportedEncodingException uee)
    {
      // Ignore the error, UTF-8 is always a supported encoding
    }
    return links;
  }

  /**
   * The mode, page and entry of the request replace those of the state; a jump text chooses the
   * page of the closest entry and shows the list.
   */
  public void updateState(Map currentState, Map request, boolean isInitialState)
  {
    // Only keys present in the request change the state; the others keep their last value.
    String[] keys = { _accessKey, _pageKey, _entryKey };
    for (int i = 0; i < keys.length; i++)
    {
      String value = StringUtils.getSingletonString(request.get(keys[i]));
      if (value != null)
        currentState.put(keys[i], value);
    }

    String text = StringUtils.getSingletonString(request.get(_gotoKey));
    if (text != null)
    {
      currentState.put(_accessKey, "keywords");
      // The jump overrides any page sent with it. An empty index gives -1 / 20 = 0, which is page
      // 0.
      currentState.put(_pageKey, String.valueOf(_getClosestEntry(text) / _PAGE_SIZE));
    }
  }

  /**
   * Puts into the request data, for the topics page: the entry's text (keyword), its topics
   * (topics: text to link, or to null when the topic cannot be followed) and the link back to
   * the list (back); for the list: the page's range, its entries (entries: text to link), the
   * previous and next page (range to link, or absent), every page (pages) and the page's number
   * (page).
   */
  public void updateRequestState(Map requestData, Map request, Map state, OHWContext oc)
  {
    try
    {
      if ("topics".equals(state.get(_accessKey)))
      {
        TopicBaseBean entry = (TopicBaseBean)
          _entries.get(Integer.parseInt((String) state.get(_entryKey)));
        requestData.put("keyword", entry.getSortingText());
        requestData.put("topics", _getTopicLinks(oc, entry.getTopics()));
        requestData.put("back", getNavigatorLink(oc, "&" + _accessKey + "=keywords"));
        return;
      }

      String pageValue = (String) state.get(_pageKey);
      // With no page in the state, the first page is shown.
      int page = (pageValue == null) ? 0 : Integer.parseInt(pageValue);
      List entries = new ArrayList();
      // end is exclusive: with 45 entries, page 2 covers entries 40 to 44.
      int end = Math.min((page + 1) * _PAGE_SIZE, _entries.size());
      for (int i = page * _PAGE_SIZE; i < end; i++)
      {
        TopicBaseBean entry = (TopicBaseBean) _entries.get(i);
        Topic[] topics = entry.getTopics();
        // A single topic links straight to it, possibly as null. Several topics go through the
        // topics page by the entry's index.
        String link = (topics.length == 1)
          ? getTopicLink(oc, topics[0])
          : getNavigatorLink(oc, "&" + _accessKey + "=topics&" + _entryKey + "=" + i);
        entries.add(new SimpleImmutableEntry(entry.getSortingText(), link));
      }
      requestData.put("entries", entries);
      // A page past the last one has no entries, and so no range or paging links.
      if (entries.isEmpty())
        return;

      requestData.put("range", _getRange(page));
      if (page > 0)
        requestData.put("previous", _getPageLink(oc, page - 1));
      if (end < _entries.size())
        requestData.put("next", _getPageLink(oc, page + 1));
      requestData.put("pages", generateLinkHelp(oc));
      requestData.put("page", Integer.valueOf(page));
    }
    catch (UnsupportedEncodingException uee)
    {
      // Ignore the error, UTF-8 is always a supported encoding
    }
  }

  // Returns the position of the first entry at or after the text, or of the last entry.
  private int _getClosestEntry(String text)
  {
    for (int i = 0; i < _entries.size(); i++)
    {
      // The list is sorted, so the first entry not before the text is the closest, e.g. "ca" finds
      // "cab" ahead of "cat".
      if (_collator.compare(((TopicBaseBean) _entries.get(i)).getSortingText(), text) >= 0)
        return i;
    }
    // A text after every entry goes to the last entry; an empty index gives -1.
    return _entries.size() - 1;
  }

  // Returns the page's label: the short names of its first and last entry.
  private String _getRange(int page)
  {
    // Positions are 1-based. With 45 entries, page 1 is 21 to 40 and page 2 is 41 to 45.
    int first = page * _PAGE_SIZE + 1;
    int last = Math.min(first + _PAGE_SIZE - 1, _entries.size());
    return MessageFormat.format((String) getResource().get("page_title"), new Object[] {
                                  _names.selectValue(null, Integer.valueOf(first)),
                                  _names.selectValue(null, Integer.valueOf(last)) });
  }

  private SimpleImmutableEntry _getPageLink(OHWContext oc, int page)
    throws UnsupportedEncodingException
  {
    return new SimpleImmutableEntry(_getRange(page),
                                    getNavigatorLink(oc, "&" + _accessKey + "=keywords&" +
                                                 _pageKey + "=" + page));
  }

  private static List _getTopicLinks(OHWContext oc, Topic[] topics)
    throws UnsupportedEncodingException
  {
    List links = new ArrayList();
    for (int i = 0; i < topics.length; i++)
      links.add(new SimpleImmutableEntry(topics[i].getLabel(), getTopicLink(oc, topics[i])));
    return links;
  }

  /**
   * Page numbers in links and states depend on it, so changing it moves entries to other pages.
   */
  private static final int _PAGE_SIZE = 20;

  private final String _accessKey;
  private final String _pageKey;
  private final String _entryKey;
  private final String _gotoKey;
  private final Map _data = new HashMap();
  private Collator _collator;
  private List _entries;
  private NamesProvider _names;
}
