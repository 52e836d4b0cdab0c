package oracle.help.web.log;

import oracle.help.common.Topic;
import oracle.help.common.log.Logger;
import oracle.help.web.OHWContext;

/**
 * Logger interface for messages logged by OHW.
 * This logger interface provides all the OHW
 * specific log and warning messages.  
 * 
 * Subclasses of this logger may choose to 
 * handle messages differently depending on the 
 * context of the reported message.  For example,
 * a subclass may decide to ignore topic navigation 
 * messages.
 * 
 */

public interface OHWLogger extends Logger
{
  /**
   * Link to invalid target topic.
   * 
   * @param oc context where topic was found
   * @param source file where link was found
   * @param target id of ill-formed topic
   */
  public void errorFoundLinkToInvalidTopicID(OHWContext oc, 
                                             String source, 
                                             String target);
  /**
   * Attempt to navigate to using an invalid topic id.
   * 
   * @param oc context where topic attempted
   * @param target id of ill-formed topic
   */
  public void errorTriedToAccessInvalidTopicID(OHWContext oc, String target);

  /**
   * View does not contain a required topic.
   * This error is reported when the user tries
   * to "follow" a topic but that topic does not
   * seem to exist.
   * 
   * @param oc the context where the topic was looked up
   * @param topic the nonexistent topic
   */
  public void errorFollowingTopic(OHWContext oc, Topic topic);

  /**
   * Report an unexpected exception when running the servlet.
   * This does not address exceptions thrown by the backend.
   * 
   * @param oc the context where the exception is thrown
   * @param e the exception
   */
  public void errorUnexpectedException(OHWContext oc, Exception e);

  /**
   * Records that a topic URL was visited; the default logger writes one line per visit.
   */
  public void reportTopicURLVisited(OHWContext oc, String topicURL);

  /**
   * Reports a search that returned count results.
   */
  public void reportSearchResult(String query, int count);

  /**
   * Reports a search that returned nothing, kept separate so implementations can treat empty
   * searches differently.
   */
  public void reportFailedSearchResult(String query);
}
