package oracle.help.web.navigator.tocNavigator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.web.OHWContext;
import oracle.help.web.navigator.AbstractNavigator;
import oracle.help.web.util.StringUtils;

/**
 * Shows the contents tree of the set's contents views, each view's top entries in view order.
 * The expanded nodes are kept in the state as one value, tocExpanded: their ids joined by
 * commas, where a node's id is its position path ("2" is the second top entry, "2.1" its first
 * child).
 */
public class TOCNavigator extends AbstractNavigator
{
  private static final String _EXPANDED = "tocExpanded";
  private static final String _SEPARATOR = ",";

  public TOCNavigator()
  {
    super("contents", "/navigators/toc.uix");
  }

  /**
   * The expand and collapse links carry the whole new value; a request without it, such as a
   * tab link, leaves the state alone.
   */
  public void updateState(Map currentState, Map request, boolean isInitialState)
  {
    String expanded = StringUtils.getSingletonString(request.get(_EXPANDED));
    // The value replaces the stored one whole, exactly as sent.
    if (expanded != null)
      currentState.put(_EXPANDED, expanded);
  }

  /**
   * Puts the contents into the request data under "contents": for each contents view its label
   * and the rows to show. A row is a Map of label, depth and link (null when the entry has no
   * followable target); an entry with children also has expanded and toggle, the state value
   * that expands or collapses it.
   */
  public void updateRequestState(Map requestData, Map request, Map state, OHWContext oc)
  {
    String value = (String) state.get(_EXPANDED);
    List expanded = new ArrayList(Arrays.asList(
                      StringUtils.splitString((value == null) ? "" : value, _SEPARATOR)));

    List contents = new ArrayList();
    // Numbering runs on across views, so top ids stay unique: after a view with 3 entries, the
    // next view starts at "4".
    int position = 0;
    try
    {
      for (Iterator it = getViews().iterator(); it.hasNext(); )
      {
        View view = (View) it.next();
        String label = view.getLabel();
        if (label == null || "".equals(label))
          label = (String) getResource().get("top_level_node_label_1");

        List rows = new ArrayList();
        // the data is null when the view's file cannot be read
        Topic root = (Topic) view.getViewData();
        if (root != null)
        {
          Topic[] entries = root.getChildren();
          for (int i = 0; i < entries.length; i++)
            _addRows(rows, entries[i], String.valueOf(++position), 0, expanded, oc);
        }

        Map viewContents = new HashMap();
        viewContents.put("label", label);
        viewContents.put("rows", rows);
        contents.add(viewContents);
      }
    }
    catch (UnsupportedEncodingException uee)
    {
      // Ignore the error, UTF-8 is always a supported encoding
    }
    requestData.put("contents", contents);
  }

  // Adds the row of an entry, then the rows of its children when it is expanded.
  private void _addRows(List rows, Topic entry, String id, int depth, List expanded,
                        OHWContext oc)
    throws UnsupportedEncodingException
  {
    Topic[] children = entry.getChildren();
    String link = getTopicLink(oc, entry);
    // a chapter with no target of its own is not an error
    if (link == null && (entry.getId() != null || children.length == 0))
      oc.getGlobalConfiguration().getLogger().errorFollowingTopic(oc, entry);

    Map row = new HashMap();
    row.put("label", entry.getLabel());
    row.put("depth", Integer.valueOf(depth));
    row.put("link", link);
    rows.add(row);
    if (children.length == 0)
      return;

    // The toggle is the state after a click. With "1,3" expanded, node 3 toggles to "1" and node 2
    // to "1,3,2".
    boolean isExpanded = expanded.contains(id);
    // A copy, so the shared list stays the same for every other row.
    List toggled = new ArrayList(expanded);
    if (isExpanded)
      toggled.remove(id);
    else
      toggled.add(id);
    row.put("expanded", Boolean.valueOf(isExpanded));
    row.put("toggle", String.join(_SEPARATOR, toggled));

    // Collapsing removes only this id, so expanded descendants reopen expanded when it is expanded
    // again.
    if (isExpanded)
    {
      for (int i = 0; i < children.length; i++)
        _addRows(rows, children[i], id + "." + (i + 1), depth + 1, expanded, oc);
    }
  }
}
