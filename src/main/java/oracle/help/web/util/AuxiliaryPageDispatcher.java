package oracle.help.web.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.help.common.AssociativeLink;
import oracle.help.common.Topic;
import oracle.help.web.OHWContext;
import oracle.help.web.uix.UIXPageDispatcher;

/**
 *  A Utility object that helps code that creates dynamic pages to properly dispatch their pages.
 */
public class AuxiliaryPageDispatcher
{

  private static final String _PARAM_DYNAMIC = "dynamic";
  private static final String _VAL_DYNAMIC = "true";

  private static final String _TOPIC_LIST = "topics";
  private static final String _FORM_TARGET = "target";
  
  private static final String _DEFAULT_TARGET = "__ohw_main_window";
  private static final String _PARENT_TARGET = "_top";

  private static final String _TOPICS_EXIST = "topicsExist";
  private static final String _ERROR_MESSAGE = "err";
  
  private static final String _ALINK_PAGE = "/aux_pages/alink.uix";
  private static final String _NOTOPIC_PAGE = "/aux_pages/notopic.uix";
  private static final String _ERROR_PAGE = "/aux_pages/error.uix";
  private static final String _CONFIG_ERROR_PAGE = "/aux_pages/conf_error.uix";
  

  // Display the page shown when no topic is found
  public static void dispatchNoTopicPage(
                   OHWContext context,
                   HttpServletRequest req,
                   HttpServletResponse resp)
       throws IOException, ServletException
  {
     UIXPageDispatcher pd = UIXPageDispatcher.getInstance(context);
     pd.forward(context,req,resp,_NOTOPIC_PAGE);
  }



  // Display the generic error page
  public static void dispatchErrorPage(
                   OHWContext context,
                   HttpServletRequest req,
                   HttpServletResponse resp)
       throws IOException, ServletException
  {
     UIXPageDispatcher pd = UIXPageDispatcher.getInstance(context);
     pd.forward(context,req,resp,_ERROR_PAGE);
  }

  // This is a user friendly error page to display when there is a
  // a configuration error
  public static void dispatchConfigurationErrorPage(
                   OHWContext context,
                   HttpServletRequest req, 
                   HttpServletResponse resp,
                   String msg)
       throws IOException, ServletException
  {
    // The message goes into the request map under "err" before forwarding, so the configuration
    // error page can read it.
    Map r = context.getReq();
    r.put(_ERROR_MESSAGE, msg);
    UIXPageDispatcher pd = UIXPageDispatcher.getInstance(context);
    pd.forward(context,req,resp,_CONFIG_ERROR_PAGE);
  }

  

  // Bean exposing a topic and its label to the alink page
  public static class ALinkBean
  {
    private final Topic _topic;

    /**
     * The topic must not be null, because getText calls getLabel on it; dispatchALinkPage only
     * ever wraps non-null topics.
     */
    public ALinkBean(final Topic topic)
    {
      _topic = topic;
    }

    public String getText()
    {
      return _topic.getLabel();
    }

    public Topic getTopic()
    {
      return _topic;
    }


  }

  // Display an alink page
  public static void dispatchALinkPage(
                   OHWContext context,
                   HttpServletRequest req,
                   HttpServletResponse resp,
                   AssociativeLink alink,
                   Map contentParams)
       throws IOException, ServletException
  {
     // check whether this is a dynamic page
     boolean dynamic = _VAL_DYNAMIC.equalsIgnoreCase(StringUtils.getSingletonString(contentParams.get("vtDynamic")));
     // Here insert your filtering code to control the list of topics, ordering, etc.
     Map requestMap = context.getReq();
     // A null link or null entries in its topic array are skipped, so this list can end up empty
     // and the page then shows its no-topics state.
     List topicsList = new ArrayList();
     if (alink != null)
     {
       final Topic[] topics = alink.getTopics();
       for (int i = 0; i < topics.length; i++) 
       {
         Topic curTopic = topics[i];
         if (curTopic != null)
         {
           topicsList.add(new ALinkBean(curTopic));
         }
       }
     }

     // The page reads topicsExist as a flag instead of testing the list itself.
     if (topicsList.isEmpty())
     {
       requestMap.put(_TOPICS_EXIST, Boolean.FALSE);
     }
     else
     {
       requestMap.put(_TOPICS_EXIST, Boolean.TRUE);
     }
     // The list is stored even when it is empty, so the page always finds the topics attribute.
     requestMap.put(_TOPIC_LIST, topicsList);
     // Non-dynamic pages open topics in the named main help window; dynamic pages use the HTML
     // "_top" target, which replaces the whole browser window.
     if (!dynamic)
     {
       requestMap.put(_FORM_TARGET, _DEFAULT_TARGET);
     }
     else
     {
       requestMap.put(_FORM_TARGET, _PARENT_TARGET);
     }
     UIXPageDispatcher pd = UIXPageDispatcher.getInstance(context);
     pd.forward(context,req,resp,_ALINK_PAGE);
  }


}
