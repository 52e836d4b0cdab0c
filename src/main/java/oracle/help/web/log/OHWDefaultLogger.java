/*
 * Implements the OHW logging calls by formatting each event as a text message tagged "#OHW2 LOG#".
 * Each message goes to the servlet context's log, or to standard error when no context was
 * supplied. The OHWContext arguments are accepted but never read.
 */
package oracle.help.web.log;

import javax.servlet.ServletContext;

import oracle.help.common.Topic;
import oracle.help.web.OHWContext;

/**
 * Default logger for the OHW System.
 * 
 * Note:  no localization
 * 
 */

public class OHWDefaultLogger implements OHWLogger
{

  /**
   * A null context is allowed; every report then goes to System.err instead of the container log.
   */
  public OHWDefaultLogger(ServletContext context)
  {
    _context = context;
  }

  public void reportTopicURLVisited(OHWContext oc, String topicURL)
  {
    String message = "#OHW2 LOG# Visit logged for '" +
                     topicURL + "'";
    if (_context != null)
      _context.log(message);
    else 
      System.err.println(message);
  }

  public void reportSearchResult(String query, int count)
  {
    String message = "#OHW2 LOG# Search for '" + query + "' yielded " + count +
                     " results.";
    if (_context != null)
      _context.log(message);
    else 
      System.err.println(message);
  }

  public void reportFailedSearchResult(String query)
  {
    String message = "#OHW2 LOG# Search for '" + query +
                     "' yielded no results.";
    if (_context != null)
      _context.log(message);
    else
      System.err.println(message);
  }

  public void errorFoundLinkToInvalidTopicID(OHWContext oc, 
                                             String source, 
                                             String topicID)
  {
    // The message spans three lines joined by newline characters, so the topic id and the
    // reporting source each appear on a line of their own.
    String message = "#OHW2 LOG# Found link to invalid topic id.\n" +
                     "  topicId = '" + topicID + "'\n" +
                     "  reported from " + source;
    if (_context != null)
      _context.log(message);
    else 
      System.err.println(message);
  }

  public void errorTriedToAccessInvalidTopicID(OHWContext oc,  
                                               String topicID)
  {
    String message = "#OHW2 LOG# Tried to access invalid topic id.\n" +
                     "  topicId = '" + topicID + "'";
    if (_context != null)
      _context.log(message);
    else 
      System.err.println(message);
  }

  public void errorFollowingTopic(OHWContext oc, Topic topic)
  {
    String message = null;
    // A missing topic and a topic without a label share one generic message, because there is no
    // label to print. Only a labelled topic is named.
    if ((topic == null) || (topic.getLabel() == null))
      message = "#OHW2 LOG# Discovered a null topic in the help files.";
    else
      message =  "#OHW2 LOG# Topic '" + topic.getLabel() + "' " +
                 "did not have a followable target.";
    if (_context != null)
      _context.log(message);
    else 
      System.err.println(message);
  }

  public void errorUnexpectedException(OHWContext oc, Exception e)
  { errorUnexpectedException(e); }

  public void errorUnexpectedException(Exception e)
  {
    // With a context, the exception object itself is passed along with its message. The fallback
    // prints only the message, which reads "null" when the exception carries none.
    if (_context != null)
      _context.log(e, e.getMessage());
    else 
      System.err.println(e.getMessage());
  } 
 
  private final ServletContext _context; 
}
