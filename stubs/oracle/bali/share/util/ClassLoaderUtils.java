/*
 * Stand-in for a shared class loading helper, a library that cannot be had; only the member that
 * the help application calls.
 */
package oracle.bali.share.util;

public class ClassLoaderUtils
{
  /**
   * Loads a class by name through the thread's context class loader, else through this class's
   * own loader.
   */
  public static Class loadClass(String name)
    throws ClassNotFoundException
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader != null)
    {
      try
      {
        return Class.forName(name, true, loader);
      }
      catch (ClassNotFoundException e)
      {
        // try this class's own loader below
      }
    }
    return Class.forName(name);
  }
}
