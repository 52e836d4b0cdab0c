/*
 * Chains iterators in the order they were added, yielding every element of the first, then of the
 * second, and so on.
 */
package oracle.help.web.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of several iterators, one after another.
 */
public class MultiIterator implements Iterator
{
  private final List _iterators = new ArrayList();
  private int _current = 0;

  public void addIterator(Iterator iterator)
  {
    _iterators.add(iterator);
  }

  public int numIterators()
  {
    return _iterators.size();
  }

  public boolean hasNext()
  {
    // Skips exhausted iterators by advancing _current, which stops at the list size, so an
    // iterator added later is still visited.
    while (_current < _iterators.size())
    {
      if (((Iterator) _iterators.get(_current)).hasNext())
        return true;
      _current++;
    }
    return false;
  }

  public Object next()
  {
    if (!hasNext())
      throw new NoSuchElementException();

    return ((Iterator) _iterators.get(_current)).next();
  }
}
