package oracle.help.web.config;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/***
 * A LocaleDeterminer tries to determine what LocaleInfo should be
 * used, given a select request parameters and request characteristics
 * and the list of all currently loaded LocaleInfos.  Some reasonable
 * default is returned if no LocaleInfo can be found
 * 
 */

public interface LocaleDeterminer
{
  /***
   * Gets the LocaleInfo that should be used in the current request.
   * 
   * @param   requestParams      the request parameters
   * @param   req                the HTTP request
   * @param   localeInfos        the Set of candidates to match
   *                             the effective LocaleInfo
   * @param   defaultInfo        the default LocaleInfo to use if
   *                             no locale can be found
   * @return  the effective LocaleInfo in the current request
   */
  public LocaleInfo getEffectiveLocaleInfo(Map            requestParams,
                                           HttpServletRequest   req,
                                           Set           localeInfos,
                                           LocaleInfo     defaultInfo);
}
