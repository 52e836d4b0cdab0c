package oracle.help.web.navigator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.share.url.EncoderUtils;
import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.web.OHWContext;
import oracle.help.web.config.PerLocaleConfiguration;
import oracle.help.web.uix.UIXPageDispatcher;
import oracle.help.web.util.OHWUtils;
import oracle.help.web.util.PrefixedResourceMap;

/**
 * What the web navigators share: the views they are handed, their resources, and the page that
 * shows them. Their state is kept per navigator set, and they have no site navigation links
 * unless they say otherwise.
 */
public abstract class AbstractNavigator implements OHWNavigator
{
  private final String _resourcePrefix;
  private final String _page;
  /**
   * Filled by addView before initNavigator runs, so subclasses can read every view when they are
   * initialized.
   */
  private final List   _views = new ArrayList();
  private PerLocaleConfiguration _configuration;
  private Map _resource;

  /**
   * @param resourcePrefix the prefix of the navigator's strings in OHWBundle
   * @param page the page that displays the navigator
   */
  protected AbstractNavigator(String resourcePrefix, String page)
  {
    _resourcePrefix = resourcePrefix;
    _page = page;
  }

  public void addView(View view)
  {
    _views.add(view);
  }

  public void initNavigator(PerLocaleConfiguration configuration)
  {
    _configuration = configuration;
    // getResource returns null until this has run.
    _resource = new PrefixedResourceMap(
                  ResourceBundle.getBundle("oracle.help.web.resource.OHWBundle",
                                           configuration.getLocale()),
                  _resourcePrefix);
  }

  public Map getResource()
  {
    return _resource;
  }

  public Map getData()
  {
    return Collections.EMPTY_MAP;
  }

  /**
   * Empty: a navigator starts with no state of its own.
   */
  public Map getInitialState()
  {
    // A new mutable map each time, since updateState writes into the state.
    return new HashMap();
  }

  public String getCurrentStateAsString(Map requestData)
  {
    return "";
  }

  public String getPageDescription(Map requestData)
  {
    return null;
  }

  public boolean isStateGlobal()
  {
    return false;
  }

  public List generateLinkHelp(OHWContext oc)
  {
    return null;
  }

  public void displayNavigator(OHWContext oc,
                               HttpServletRequest req,
                               HttpServletResponse res)
    throws IOException, ServletException
  {
    UIXPageDispatcher.getInstance(oc).forward(oc, req, res, _page);
  }

  protected List getViews()
  {
    return _views;
  }

  protected PerLocaleConfiguration getConfiguration()
  {
    return _configuration;
  }

  /**
   * Returns the link that shows a topic in the view-topic navigator of the current set, or null
   * when the topic has no followable target.
   */
  protected static String getTopicLink(OHWContext oc, Topic topic)
    throws UnsupportedEncodingException
  {
    URL target = (topic == null) ? null : topic.getTarget();
    if (target == null)
      return null;

    String file = target.toExternalForm();
    // The fragment is cut from the file and sent separately as vtAnchor, e.g. .../a.html#s2 gives
    // file .../a.html and anchor s2.
    if (target.getRef() != null)
      file = file.substring(0, file.indexOf('#'));
    String encoded = OHWUtils.encodeByContentLocation(oc.getPerLocaleConfiguration(), file);
    if (encoded == null)
      return null;

    String navSetId = EncoderUtils.encodeString(oc.getCurrentNavigatorSet().getId(), "UTF-8");
    StringBuffer link = new StringBuffer(oc.getFullServletPath());
    // The set stays the same and only the navigator changes to view-topic. oldNavSetId and
    // oldNavId name the navigator that made the link.
    link.append("?navSetId=").append(navSetId)
        .append("&navId=").append(oc.getCurrentViewTopicNavIndex())
        .append("&oldNavSetId=").append(navSetId)
        .append("&oldNavId=").append(oc.getNav().getNavigatorBean().getId())
        .append("&vtTopicFile=").append(EncoderUtils.encodeString(encoded, "UTF-8"));
    if (target.getRef() != null)
      link.append("&vtAnchor=").append(EncoderUtils.encodeString(target.getRef(), "UTF-8"));
    return link.append(getLocaleParameters(oc)).toString();
  }

  /**
   * Returns the link to the current navigator with the given parameters ("&amp;name=value..."),
   * keeping the locale and group.
   */
  protected static String getNavigatorLink(OHWContext oc, String params)
    throws UnsupportedEncodingException
  {
    // params must start with "&", because it is appended right after navId.
    return oc.getFullServletPath() +
           "?navSetId=" + EncoderUtils.encodeString(oc.getCurrentNavigatorSet().getId(), "UTF-8") +
           "&navId=" + oc.getNav().getNavigatorBean().getId() + params +
           getLocaleParameters(oc);
  }

  /**
   * Returns the locale and group parameters the user asked for, each as "&amp;name=value", so that
   * links keep them.
   */
  public static String getLocaleParameters(OHWContext oc)
    throws UnsupportedEncodingException
  {
    StringBuffer params = new StringBuffer();
    // Each parameter is added only when the user gave it, so the result may be empty.
    if (oc.getUserSpecifiedLocale() != null)
      params.append("&locale=").append(EncoderUtils.encodeString(oc.getUserSpecifiedLocale(),
                                                                 "UTF-8"));
    if (oc.getUserSpecifiedGroup() != null)
      params.append("&group=").append(EncoderUtils.encodeString(oc.getUserSpecifiedGroup(),
                                                                "UTF-8"));
    return params.toString();
  }
}
