package oracle.help.web.navigator.viewTopic;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.help.web.OHWContext;
import oracle.help.web.data.HtmlDescriptorBean;
import oracle.help.web.navigator.AbstractNavigator;
import oracle.help.web.util.OHWDispatcher;
import oracle.help.web.util.OHWUtils;
import oracle.help.web.util.StringUtils;

/**
 * Shows a topic, chosen by its id (vtTopicId) or its encoded file (vtTopicFile), at an anchor
 * (vtAnchor). The page holds the topic in a content frame; browsers the servlet does not
 * recognise get the topic itself with the navigator chrome, and popups (nonDyn=true) the topic
 * alone.
 */
public class ViewTopicNavigator extends AbstractNavigator
{
  /**
   * The only keys kept in the state. Clearing and refilling them means a new topic never keeps the
   * old one's anchor.
   */
  private static final String[] _STATE_KEYS = { "vtTopicId", "vtTopicFile", "vtAnchor" };

  public ViewTopicNavigator()
  {
    super("vt", "/navigators/viewTopic.uix");
  }

  /**
   * A request naming a topic replaces the topic of the state; others leave it, and so do popups,
   * whose topic is not the one the user views.
   */
  public void updateState(Map currentState, Map request, boolean isInitialState)
  {
    if (_isPopup(request) ||
        (request.get("vtTopicId") == null && request.get("vtTopicFile") == null))
      return;

    // Empty values are dropped as well, so "" never stands for a topic or an anchor.
    currentState.clear();
    for (int i = 0; i < _STATE_KEYS.length; i++)
    {
      String value = StringUtils.getSingletonString(request.get(_STATE_KEYS[i]));
      if (value != null && !"".equals(value))
        currentState.put(_STATE_KEYS[i], value);
    }
  }

  /**
   * Puts the topic of the state (of the request for a popup) into requestData: its encoded file
   * (topicFile), anchor and, for HTML, its title and content; badTopic when it cannot be shown.
   * An unknown topic id is logged.
   */
  public void updateRequestState(Map requestData, Map request, Map state, OHWContext oc)
  {
    boolean popup = _isPopup(request);
    // A popup reads its topic from the request; updateState left the state as it was.
    Map topic = popup ? request : state;
    String id = StringUtils.getSingletonString(topic.get("vtTopicId"));
    String file = StringUtils.getSingletonString(topic.get("vtTopicFile"));
    String anchor = StringUtils.getSingletonString(topic.get("vtAnchor"));
    if (id == null && file == null)
      return;

    URL url;
    // When both are present, the id wins over the file.
    if (id != null)
    {
      url = oc.getLibrary().mapIDToURL(id);
      if (url == null)
      {
        oc.getGlobalConfiguration().getLogger().errorTriedToAccessInvalidTopicID(oc, id);
        requestData.put("badTopic", Boolean.TRUE);
        return;
      }
      // a map id may name a place in its file
      String target = url.toExternalForm();
      if (url.getRef() != null)
      {
        // "a.html#s2" becomes file "a.html", anchor "s2", unless the request already gave an
        // anchor.
        target = target.substring(0, target.indexOf('#'));
        if (anchor == null)
          anchor = url.getRef();
      }
      file = OHWUtils.encodeByContentLocation(oc.getPerLocaleConfiguration(), target);
    }
    else
    {
      url = OHWUtils.decodeByContentLocation(oc.getPerLocaleConfiguration(), file, true);
    }

    byte[] content = null;
    try
    {
      if (url != null && file != null)
        content = OHWDispatcher.readTopic(url);
      // A non-HTML topic gets no title or content here but is not bad, because it was read. Title
      // may be null for HTML.
      if (content != null && OHWDispatcher.isHtml(oc, file))
      {
        HtmlDescriptorBean descriptors = OHWDispatcher.getDescriptors(content);
        requestData.put("title", (descriptors == null) ? null : descriptors.getTitle());
        requestData.put("content", content);
      }
    }
    catch (IOException ioe)
    {
      oc.getGlobalConfiguration().getLogger().errorUnexpectedException(oc, ioe);
    }
    // Unreadable, unmapped or failed reads all end here.
    if (content == null)
    {
      requestData.put("badTopic", Boolean.TRUE);
      return;
    }

    requestData.put("topicFile", file);
    requestData.put("anchor", anchor);
    requestData.put("popup", Boolean.valueOf(popup));
  }

  /**
   * Writes an HTML topic itself for a popup or a browser the servlet does not recognise;
   * forwards to the page otherwise.
   */
  public void displayNavigator(OHWContext oc, HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException
  {
    Map data = oc.getReq();
    byte[] content = (byte[]) data.get("content");
    boolean popup = Boolean.TRUE.equals(data.get("popup"));
    // Content is only set for HTML, so every other file type goes to the page.
    if (content != null && (popup || oc.getRenderSpecial()))
      OHWDispatcher.writeHtmlTopic(oc, content, (String) data.get("topicFile"),
                                   String.valueOf(oc.getNav().getNavigatorBean().getId()),
                                   oc.getCurrentNavigatorSet().getId(), popup, !popup, res);
    else
      super.displayNavigator(oc, req, res);
  }

  private static boolean _isPopup(Map request)
  {
    return "true".equals(StringUtils.getSingletonString(request.get("nonDyn")));
  }
}
