/*
 * Stand-in for the help library's search result, a library that cannot be had.
 */
package oracle.help.common.search;

import oracle.help.common.Topic;

public class QueryResult
{
  public QueryResult(Topic topic, int score)
  {
    _topic = topic;
    _score = score;
  }

  public int getResultScore()
  {
    return _score;
  }

  public Topic getResultTopic()
  {
    return _topic;
  }

  private final Topic _topic;
  private final int _score;
}
