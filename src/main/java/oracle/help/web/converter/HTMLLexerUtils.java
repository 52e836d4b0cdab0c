package oracle.help.web.converter;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.help.web.OHWContext;
import oracle.help.web.data.HtmlDescriptorBean;
import oracle.help.web.data.NavigatorBean;
import oracle.help.web.data.NavigatorSetBean;
import oracle.help.web.navigator.keywordNavigator.KeywordNavigator;
import oracle.help.web.navigator.viewTopic.ViewTopicNavigator;
import oracle.help.web.util.LinkUtils;
import oracle.help.web.util.OHWUtils;
import oracle.help.web.util.StringUtils;

/**
* Utility methods performing some lexical analysis on HTML documents linking to topics.
*/
public class HTMLLexerUtils
{


  // MEMBERS

  private static final String _TAG_ANCHOR       = "a";
  private static final String _TAG_TITLE        = "title";
  private static final String _TAG_META         = "meta";
  private static final String _TAG_IMG          = "img";
  private static final String _TAG_BODY         = "body";
  private static final String _TAG_HEAD         = "head";
  private static final String _TAG_SCRIPT       = "script";
  private static final String _TAG_LINK         = "link";
  private static final String _TAG_FRAME        = "frame";

  private static final String _PARAM_HREF       = "href";
  private static final String _PARAM_SRC        = "src";
  private static final String _PARAM_NAME       = "name";
  private static final String _PARAM_TARGET     = "target";
  private static final String _PARAM_CONTENT    = "content";
  private static final String _PARAM_HTTP_EQUIV = "http-equiv";

  private static final String _FOUND_ANCHOR_TOP = "top";
  private static final String _FIXED_ANCHOR_TOP = "_ohw_topanchor";

  private static final String _DEFAULT_TARGET = "_parent";

  private static final String _DELIM_ALINK      = "alink:";
  private static final String _DELIM_POPUP      = "popup:";
  private static final String _DELIM_TOPIC      = "topicid:";
  private static final String _DELIM_CUSTOM     = "custom:";
  private static final String _DELIM_JAVASCRIPT = "javascript:";

  private static final String _OHW_RENDER_FRAME = "_ohw_render_frame";
  private static final String _OHW_PRESENTATION_LAYER = "_ohw_prs";
  private static final String _OHW_CONTENT_LAYER = "_ohw_cnt";
  private static final String _OHW_TABLE = "_ohw_table";

  private static final String _OHW_TOP_ANCHOR = "_ohw_topanchor";


  // METHODS


  /**
  * Reads the input character data and walks through each of the tags and each parameter
  * of the tags, copying the data to the output.
  *
  * Source parameters of img, link, frame and script tags and the parameters of anchors are
  * rewritten on the way, so that special link types (topic ids, alinks, popups, custom links)
  * and relative locations are turned into links the servlet can serve.
  *
  * After the head tag the view topic script library is inserted.  After the body tag a top
  * anchor, the optional navigator chrome and, unless topicsOnLoad is set, the popup layers
  * are inserted.
  *
  * @param input the input character data
  * @param output the output stream to write upon
  * @param navId the identification number of the ViewTopicNavigator associated with the viewing
  *              frame
  * @param navSetId the identification string of the NavigatorSet consisting of the ViewTopicNavigator
  *                 associated with the viewing frame
  * @param servletPath the servlet path used when writing links
  * @param topicFile the name of the topic this method is processing
  * @param baseLocation the base content location that relative locations are resolved against
  * @param staticLinks true if links should be rewritten to static paths and anchors given a target
  * @param topicsOnLoad the value passed to vt_topicsOnLoad in the body's onLoad handler; when true
  *                     the popup layers are not written
  * @param showChrome true if the navigator chrome should be written after the body tag
  */
  public static void start(
    Reader input,
    Writer output,
    String navId,
    String navSetId,
    String servletPath,
    String topicFile,
    String baseLocation,
    String systemNavId,
    boolean staticLinks,
    boolean topicsOnLoad,
    OHWContext context,
    boolean showChrome)
    throws IOException
  {
    if(input == null || output == null)
    {
      throw new IllegalArgumentException("Reader or writer is null.");
    }
    // A pushback of one character is enough because every helper unreads at most one character
    // before the next read. A second unread without a read in between would overflow the buffer.
    PushbackReader pbr = new PushbackReader(input, 1);
    try
    {
      String name = _findNextTag(pbr, output);
      while( name != null )
      {

        String insertAfterParam = null;
        String fixedAnchorParam = null;

        boolean found = false;
        if( !name.equals("") )
        {
          String param = _findNextParameter(pbr, output);
          while( param != null )
          {
            if( !param.equals("") )
            {
              if( _TAG_IMG.equalsIgnoreCase(name) )
              {
                String spath = _fixSourceParam(param, _PARAM_SRC,
                  servletPath, baseLocation, context);
                if( spath != null)
                {
                  output.write( spath );
                }
                else
                {
                  output.write( param );
                }
              }
              else if( _TAG_LINK.equalsIgnoreCase(name) )
              {
                String spath = _fixSourceParam(param, _PARAM_HREF,
                  servletPath, baseLocation, context);
                if( spath != null )
                {
                  output.write( spath );
                }
                else
                {
                  output.write( param );
                }
              }
              else if( _TAG_FRAME.equalsIgnoreCase(name) )
              {
                String spath = _fixSourceParam(param, _PARAM_SRC,
                  servletPath, baseLocation, context);
                if( spath != null )
                {
                  output.write( spath );
                }
                else
                {
                  output.write( param );
                }
              }
              else if( _TAG_SCRIPT.equalsIgnoreCase(name) )
              {
                String spath = _fixSourceParam(param, _PARAM_SRC,
                  servletPath, baseLocation, context);
                if( spath != null )
                {
                  output.write( spath );
                }
                else
                {
                  output.write( param );
                }
              }
              else if( _TAG_ANCHOR.equalsIgnoreCase(name) )
              {
                // if it already has a target, just write it and move on forward
                if( param.length() >= _PARAM_TARGET.length()
                 && _PARAM_TARGET.equalsIgnoreCase(param.substring(0,
                                                   _PARAM_TARGET.length())) )
                {
                  found = true;
                }

                boolean isHref = false;
                if( param.length() >= _PARAM_HREF.length()
                 && _PARAM_HREF.equalsIgnoreCase(param.substring(0,
                                           _PARAM_HREF.length())) )
                {
                  isHref = true;
                }

                // an href after a target is written as is, otherwise the fixed
                // href is written once the tag's parameters are done
                if( isHref )
                {
                  // An href that follows a target is copied unchanged. Only an href seen before
                  // any target is held back for rewriting.
                  if( found )
                  {
                    output.write( param );
                  }
                  else
                  {
                    insertAfterParam = param;
                    fixedAnchorParam = _fixAnchorParam(param, navId, navSetId,
                        servletPath, topicFile, baseLocation,
                        staticLinks, context);
                    // A null from _fixAnchorParam means the parameter needs no change, so it is
                    // written at once. An empty string is different: the parameter is dropped, and
                    // only a space is appended later.
                    if( fixedAnchorParam == null )
                    {
                      output.write( insertAfterParam );
                    }
                  }
                }
                // not an href? try to swizzle anyway and hope for the best
                else
                {
                  String spath = _fixAnchorParam(param, navId, navSetId,
                                                 servletPath, topicFile,
                                                 baseLocation,
                                                 staticLinks,
                                                 context);
                  if( spath != null )
                  {
                    output.write( spath );
                  }
                  else
                  {
                    output.write( param );
                  }
                }

              }
              else
              {
                output.write( param );
              }
            }  
            param = _findNextParameter(pbr, output);
          }
          // When no target came before the href, the rewritten href is appended after all the
          // other parameters, just before the pushed-back '>'. With staticLinks set,
          // target='_parent' is appended first.
          if( _TAG_ANCHOR.equalsIgnoreCase(name) && !found )
          {
            if(staticLinks)
              _insertTarget(output);
            if( fixedAnchorParam != null )
            {
              output.write(" " + fixedAnchorParam);
            }
          }
          else if( _TAG_ANCHOR.equalsIgnoreCase(name) && fixedAnchorParam != null )
          {
            output.write(" " + insertAfterParam);
          }
          else if( _TAG_BODY.equalsIgnoreCase(name))
          {
            // This is written before the '>' is consumed, so the handler becomes an attribute of
            // the body tag. _insertAfterBodyTag then reads that '>'.
            output.write(" onLoad='vt_topicsOnLoad(" + topicsOnLoad + ")'");
          }
        }
        // insert an empty anchor after the body start tag
        if( _TAG_BODY.equalsIgnoreCase(name) )
        {
          _insertAfterBodyTag(pbr, output, context, topicFile, topicsOnLoad, showChrome);
        }
        // insert the view topic script library after the head start tag
        if( _TAG_HEAD.equalsIgnoreCase(name) )
        {
          _insertScriptLibraries(pbr, output, context);
        }
        name = _findNextTag(pbr, output);
      }
    }
    catch(EndOfStreamException eose)
    {
      // done
    }
  }

  public static HtmlDescriptorBean fetchHtmlDescriptors(Reader input)
    throws IOException
  {
    if(input == null)
    {
      throw new IllegalArgumentException("Reader is null.");
    }
    // data is written to a null sink, since all needed is tag information
    Writer output = new Writer()
    {
      public void close()                                 {           }
      public void flush()                                 {           }
      public void write(char[] cbuf, int offset, int len) {           }
    };
    PushbackReader pbr = new PushbackReader(input, 1);

    boolean inHead = false;
    String title = null, contentType = null, tempContentType = null;
    boolean isMeta = false; boolean found = false;
    try
    {
      String name = _findNextTag(pbr, output);
      while( name != null )
      {
        // Per-tag state is reset so that a content value from one meta tag cannot pair with an
        // http-equiv in another.
        isMeta = false; found = false; tempContentType = null;
        // A title or meta tag is used only after a head tag has been seen. Reaching body ends the
        // scan with whatever has been found so far.
        if( _TAG_HEAD.equalsIgnoreCase(name) )
        {
          inHead = true;
        }
        else if( _TAG_TITLE.equalsIgnoreCase(name) && inHead )
        {
          title = _getTitleContent(pbr);

          // Convert any literal character enities (namely amp and less-than and great-than)
          // back into the character representation
          if( ( title != null ) )
          {
            title = StringUtils.replaceAll(title, "&amp;", "&");
            title = StringUtils.replaceAll(title, "&lt;", "<");
            title = StringUtils.replaceAll(title, "&gt;", ">");
          }

          if( (contentType != null) )
          {
            return new HtmlDescriptorBean(title, contentType);
          }
        }
        else if( _TAG_META.equalsIgnoreCase(name) && inHead )
        {
          isMeta = true;
        }
        else if( _TAG_BODY.equalsIgnoreCase(name) )
        {
          return new HtmlDescriptorBean(title, contentType);
        }

        if( !name.equals("") )
        {
          String param = _findNextParameter(pbr, output);
          while( param != null )
          {
            output.write( param );
            if( isMeta )
            {

              if( param.length() >= _PARAM_HTTP_EQUIV.length()
               && _PARAM_HTTP_EQUIV.equalsIgnoreCase(param.substring(0,
                                            _PARAM_HTTP_EQUIV.length())) )
              {
                // http-equiv and content may come in either order. Whichever comes second
                // completes the content type, and scanning stops as soon as a title is also known.
                if( param.toLowerCase().indexOf("content-type") != -1)
                {
                  // take the content value, and stop looking for the equiv value,
                  // we're done with this tag!
                  if( tempContentType != null )
                  {
                    contentType = tempContentType;
                    if( title != null )
                    {
                      return new HtmlDescriptorBean(title, contentType);
                    }
                  }
                  else
                  {
                    found = true;  // content value still to come
                  }
                }
              }

              if( param.length() >= _PARAM_CONTENT.length()
               && _PARAM_CONTENT.equalsIgnoreCase(param.substring(0,
                                          _PARAM_CONTENT.length())) )
              {

                // The value is taken after the first '=', so content="text/html; charset=UTF-8"
                // yields text/html; charset=UTF-8 once the quotes are removed.
                int start = param.indexOf("=");
                if( start != -1 )
                {
                  String val = null;
                  // The value counts as quoted only if it ends in a quote and there is more than
                  // one character after the '='.
                  boolean isQuoted = (param.length() > (start+2)
                                                     && (param.endsWith("\"")
                                                      || param.endsWith("'")));
                  if( !isQuoted )
                  {
                    val = param.substring(start+1, param.length());
                  }
                  else
                  {
                    val = param.substring(start+2, param.length()-1);
                  }

                  if( found)
                  {
                    contentType = val;
                    if( title != null )
                    {
                      return new HtmlDescriptorBean(title, contentType);
                    }
                  }
                  else // content-type equiv not yet seen
                  {
                    tempContentType = val;
                  }

                }
              }

            } // if we're in a meta tag

            param = _findNextParameter(pbr, output);
          }
        }

        name = _findNextTag(pbr, output);
      }
    }
    catch(EndOfStreamException eose)
    {
      // done
    }

    // null is returned only when input ends before a body tag and before both values are known.
    return null;

  }
  

  private static String _getTitleContent(Reader input)
    throws IOException
  {
    char c = read(input);
    // The title is read only when '>' directly follows the tag name, since the parameter loop has
    // not run yet. A title tag with attributes gives null.
    if( c == '>' )
    {
      // assume character is already at end of tag
    }
    else
    {
      return null;
    }

    StringBuffer b = new StringBuffer(45);
    c = read(input);
    // The text is collected up to the next '<' or '>' and trimmed, so markup nested inside the
    // title cuts it short.
    while( !_matchesEndTagOrInvalid(c) )
    {
      b.append(c);
      c = read(input);
    }
    return b.toString().trim();
  }

  /**
  * Walks forward parsing an html tag, writing data along the way.  In between tags, data is written
  * to the output stream as no processing is ever done there.
  *
  * After skipping past various things in between each tag (it is primarily used as an iterator)
  * this method stops to return a String containing the tag name.  Upon reinstating itself,
  * it assumes the stream is starting just past this most recent tag and just past all whitespace
  * and that this is its first order of business.
  *
  * <pre>
  * While( read next character ) {
  *  If character is '<':
  *  Read next character, skipping whitespace
  *  If character is EOF, return null
  *  Else
  *  If character is not '<' or '>' or '/':
  *  We've hit a tag, so read it ...
  * }
  * </pre>
  *
  * @param control the input stream to read from
  * @param output the output stream for which to write data
  * @return the tag name as a String, or null if we've reached the EOF
  */
  private static String _findNextTag(PushbackReader control, Writer output)
    throws IOException
  {

    for(;;)
    {

      // copy everything rightly parsed
      char c = read(control);
      // Every character outside a tag is echoed before it is examined. As a result, text between
      // tags reaches the output exactly as read.
      output.write(c);

      // escape from within the html tag, we've found our tag name!
      if( c == '<')
      {
        // The whitespace between '<' and the name is copied to the output. The first character
        // after it is pushed back, so _readName starts at the name itself.
        Character childChar = _getCharAfterWhitespace(control, output);
        if( childChar == null )
        {
          return null;
        }
        c = childChar.charValue();

        // okay, c is now the next character, check to see if its a tag
        if(c != '<' && c != '>' && c != '/')
        {
          // we've found something that is a likely candidate, so read the name!
          return _readName(control, output);
        }
      }

    }

  }

  /**
  * Walks forward parsing an html tag parameter.  On each occasion writes data to the stream
  * upon reading.  The params are read with the assumption that they are separated by whitespace.
  *
  * After the single invocation of this method, which may be at the most once after each tag,
  * this method returns to you the String parameter read.  Basically, the structure of this method
  * is pretty much that of a state machine:
  *
  * <pre>
  * Move to the next character not whitespace
  * If the character is > or < then return null
  * Else read the rest of the parameter
  * return the parameter constructed from read in characters
  * </pre>
  *
  * @param control the char stream to read from
  * @param output the char stream to write to
  * @return the String html parameter name such that the control stream position is advanced just
  *         beyond the parameter just read, but which stops before reading in adjacent tags
  */
  private static String _findNextParameter(PushbackReader control, Writer output)
    throws IOException
  {
    Character childChar = _getCharAfterWhitespace(control, output);
    if( childChar == null )
    {
      return null;
    }
    char c = childChar.charValue();
    // return null to exit this html tag
    if( c == '>' || c == '<' )
    {
      return null;
    }

    // The parameter is read with no writer, so nothing of it reaches the output here. The caller
    // must write either the parameter or its replacement, or the parameter is lost. The whitespace
    // before it has already been written.
    return _readName(control, null);
  }

  /**
  * Reads characters from the character stream, appending them to an internal StringBuffer.
  * Reading stops at a space or a '>' outside of double quotes, or at a '>' within them; the
  * stopping character is pushed back onto the stream.
  *
  * @param input the stream to read from
  * @param file the stream to also write the text to, or null if the read should not write
  * @return the String data resulting from what was read
  */
  private static String _readName(PushbackReader input, Writer file)
    throws IOException
  {
    StringBuffer b = new StringBuffer();
    char c;
    boolean openQuote = false;
    for(;;)
    {

      c = read(input);

      // Only double quotes are tracked. A single-quoted value that contains a space is split into
      // two parameters.
      if( c == '"' )
      {
        if( openQuote )
        {
          openQuote = false;
        }
        else
        {
          openQuote = true;
        }
      }

      if( !_matchesTerminator(c) && !openQuote )
      {
        if( file != null )
        {
          file.write(c);
        }
        b.append(c);
        continue;
      }

      // Necessary for when we have something like:  href="blahblah"> such that
      // the string buffer would end up with ...  _"blahblah">  ... which is bad.
      if( _matchesTerminatorWithoutSpace(c) || !openQuote )
      {
        // The terminator is pushed back, never consumed. This leaves the '>' of a tag on the
        // stream for the parameter loop, and for the body and head inserts that expect to read it
        // next.
        input.unread(c);
        return (b.toString()).trim();
      }

      if( file != null )
        file.write(c);
      b.append(c);
    }
  }

  /**
  * Read from the stream until the current character does not match whitespace.  Whitespace
  * read along the way is written to the output.
  *
  * @param control the input stream to read from
  * @param output the stream to write whitespace to
  * @return the Character read just past whitespace, which is also pushed back onto the stream
  */
  private static Character _getCharAfterWhitespace(PushbackReader control, Writer output)
    throws IOException
  {

    for(;;)
    {
      char c = read(control);
      if( !_matchesWhitespace(c) )
      {
        control.unread(c);
        return new Character(c);
      }
      else
      {
        output.write(c);
      }
    }
  }

  private static void _insertTarget(Writer output)
    throws IOException
  {
    output.write(" " + _PARAM_TARGET + "='" + _DEFAULT_TARGET + "'");
  }

  /**
  * Rebuilds an anchor parameter so that it references a link the servlet can serve.
  *
  * @param param the String parameter name and value in the form of Name="Value"
  * @return the fixed parameter, an empty String to drop the parameter, or null if the
  *         parameter needs no fixing
  */
  private static String _fixAnchorParam(
    String param,
    String navId,
    String navSetId,
    String servletPath,
    String topicFile,
    String baseLocation,
    boolean staticLinks,
    OHWContext context)
    throws IOException
  {
    // The split happens on the first '=' only, so an '=' inside the value survives. For example,
    // href="a?b=c" becomes href and "a?b=c".
    String[] split = _splitStringOnce(param, "=");
    String href = null, name = null;
    String alt = null;
    if(split.length == 2)
    {
      name = split[0];
      String value = split[1];
      int start = 0, end = value.length();
      // Only double quotes are stripped. A single-quoted value keeps its quotes and is matched
      // against the prefixes with them in place.
      if(value.startsWith("\""))
      {
        ++start;
      }
      if(value.endsWith("\""))
      {
        --end;
      }
      value = value.substring(start, end);

      String locale = context.getUserSpecifiedLocale();
      String group = context.getUserSpecifiedGroup();

      if( _PARAM_NAME.equalsIgnoreCase(name) )
      {
        // Spaces in anchor names and in link fragments are both turned into underscores. This
        // keeps #my part matching name="my part".
        href = value.replace(' ', '_');

        // an anchor named "top" in any case is written in lower case
        if( href.equalsIgnoreCase(_FOUND_ANCHOR_TOP) )
        {
          href = _FOUND_ANCHOR_TOP;
        }

      }
      else if( _PARAM_HREF.equalsIgnoreCase(name) )
      {
        if( value.startsWith("#") )
        {
          String anchor = value.substring(1);
          anchor = anchor.replace(' ', '_');

          // a link to "top" in any case goes to the fixed top anchor
          if( anchor.equalsIgnoreCase(_FOUND_ANCHOR_TOP) )
          {
            anchor = _FIXED_ANCHOR_TOP;
          }

          // Fragment links remain plain "#anchor" unless static links are on and render-special
          // mode is off. In that case they become a static servlet path back to the same topic.
          if( !staticLinks || context.getRenderSpecial() )
          {
            href = "#" + anchor;
          }
          else
          {
            String topic = LinkUtils.fixRelativePaths(topicFile);
            // The capacity of 7 with a load factor of 0.9 holds all six possible keys without
            // rehashing.
            Map map = new HashMap(7, 0.9f);
            map.put("navId", navId);
            map.put("navSetId", navSetId);
            map.put("vtTopicFile", topic);
            map.put("vtAnchor", anchor);


            if(locale != null && !"".equals(locale))
            {
              map.put("locale", locale);
            }
            if(group != null&& !"".equals(group))
            {
              map.put("group", group);
            }
            href = context.getFullServletPath() + LinkUtils.generateStaticPath(map);
          }
        }
        else if( value.startsWith(_DELIM_TOPIC) )
        {
          // get the raw topic id
          String topic = value.substring(_DELIM_TOPIC.length());
          // Evaluate any anchored references here
          String[] topicSplit = _splitStringOnce(topic, "#");
          String anchor = "";
          if( topicSplit.length == 2 )
          {
            anchor = topicSplit[1].replace(' ', '_');
            anchor = "&vtAnchor=" + anchor;
            topic = topicSplit[0];
          }

          // A topic id the library cannot map is logged and the link is removed entirely by
          // returning an empty string.
          if( context.getLibrary().mapIDToURL(topic) != null )
          {
            href = servletPath + "?topic=" + topic + anchor;
            if(locale != null && !"".equals(locale)) { href += "&locale="+_encodeQueryValue(locale); }
            if(group != null && !"".equals(group)) { href += "&group="+_encodeQueryValue(group); }
          }
          else
          {
            context.getGlobalConfiguration().getLogger().errorFoundLinkToInvalidTopicID(context, topicFile, topic);
            return "";
          }

        }
        else if( value.startsWith(_DELIM_CUSTOM) )
        {
          // there are no implementations of custom links, so they are dropped
          return "";
        }
        else if( value.startsWith(_DELIM_JAVASCRIPT) )
        {
          return param;
        }
        else if( value.startsWith(_DELIM_ALINK) )
        {
          alt = value.substring(_DELIM_ALINK.length());
          alt = servletPath + "?aLinkTopic=" + alt;
          if(locale != null && !"".equals(locale)) alt += "&locale="+_encodeQueryValue(locale);
          if(group != null && !"".equals(group)) alt += "&group="+_encodeQueryValue(group);
          // the link is opened by vt_launchAlink in view_topic.js
          href = "#\" onClick=\"vt_launchAlink('"+alt+"'); return false;";
        }
        else if( value.startsWith(_DELIM_POPUP) )
        {
          
          alt = value.substring(_DELIM_POPUP.length());
          alt = servletPath + "?navId="+navId+"&navSetId="+navSetId+"&vtTopicId=" + alt+"&linkHelp=false&nonDyn=true";
          if(locale != null && !"".equals(locale)) alt += "&locale="+_encodeQueryValue(locale);
          if(group != null && !"".equals(group)) alt += "&group="+_encodeQueryValue(group);
          // the link is opened by vt_launchPopup in view_topic.js
          href = "#\" onClick=\"vt_launchPopup('"+alt+"'); return false;";
        }
        else
        {
          // With staticLinks off, other hrefs return null and are written unchanged.
          if( staticLinks )
          {
            Map map = new HashMap(7, 0.9f);
            String anchor = "";
            // Evaluate any anchored references here
            String[] urlSplit = _splitStringOnce(value, "#");
            if( urlSplit.length == 2 )
            {
              anchor = urlSplit[1];
              anchor = anchor.replace(' ', '_');
              map.put("vtAnchor", anchor);
            }
            String decodedLocation = null;
            String encodedLocation = null;
            // A value without "://" is treated as relative and resolved against baseLocation. If
            // it cannot be decoded, the parameter is returned unchanged rather than dropped.
            if( urlSplit[0].indexOf("://") == -1 )
            {
              String fullUrl = baseLocation + urlSplit[0];
              URL url = OHWUtils.decodeByContentLocation(context.getPerLocaleConfiguration(), fullUrl, false);
              if( url != null )
              {
                decodedLocation = url.toExternalForm();
              }
              else
              {
                return param;
              }
            }
            else
            {
              decodedLocation = urlSplit[0];
            }
            encodedLocation = OHWUtils.encodeByContentLocation(context.getPerLocaleConfiguration(),
                                                               decodedLocation);
            // If the location cannot be encoded, the original parameter is kept.
            if( encodedLocation == null )
            {
              return param;
            }

            map.put("navId", navId);
            map.put("navSetId", navSetId);
            map.put("vtTopicFile", encodedLocation);


            if(locale != null && !"".equals(locale))
            {
              map.put("locale", locale);
            }
            if(group != null && !"".equals(group))
            {
              map.put("group", group);
            }

            href = context.getFullServletPath() + LinkUtils.generateStaticPath(map);
          }
        }
      }
    }
    if(href == null)
    {
      return null;
    }
    return name + "=\"" + href + "\"";
  }

  /**
  * Rebuilds a source param, namely src or href of img, link, frame or script.
  */
  private static String _fixSourceParam(
    String param,
    String filter,
    String servletPath,
    String baseLocation,
    OHWContext context)
    throws IOException
  {
    String[] split = _splitStringOnce(param, "=");
    String source = null, name = null;
    if(split.length == 2)
    {
      name = split[0];
      String value = split[1];
      int start = 0, end = value.length();
      if(value.startsWith("\""))
      {
        ++start;
      }
      if(value.endsWith("\""))
      {
        --end;
      }
      value = value.substring(start, end);

      // Only the attribute named by filter is rewritten. Every other parameter of the tag returns
      // null and is copied unchanged.
      if( filter.equalsIgnoreCase(name) )
      {
        String decodedSrc = null;
        String encodedSrc = null;
        if( value.indexOf("://") == -1 )
        {
          String fullUrl = baseLocation + value;
          URL url = OHWUtils.decodeByContentLocation(context.getPerLocaleConfiguration(), fullUrl, false);
          if( url != null )
          {
            decodedSrc = url.toExternalForm();
          }
          else
          {
            return param;
          }
        }
        else
        {
          decodedSrc = value;
        }

        encodedSrc = OHWUtils.encodeByContentLocation(context.getPerLocaleConfiguration(), decodedSrc);
        if( encodedSrc == null )
        {
          return param;
        }
        // Whichever of locale and group comes first starts the query string with '?', and the
        // other is joined with '&'. For example: ...?locale=fr&group=g1.
        source = servletPath + "/topics/" + encodedSrc;
        String locale = context.getUserSpecifiedLocale();
        String group = context.getUserSpecifiedGroup();
        boolean extraParams  = false;
        if(locale != null && !"".equals(locale))
        {
          source += "?locale="+_encodeQueryValue(locale);
          extraParams = true;
        }
        if(group != null && !"".equals(group))
        {
          source += extraParams?"&group=":"?group=";
          source += _encodeQueryValue(group);
          extraParams = true;
        }
      }
    }

    if(source == null)
    {
      return null;
    }

    return name + "=\"" + source + "\"";

  }

  /**
  * Write the script libraries after the head tag.
  */
  private static void _insertScriptLibraries(
    PushbackReader input,
    Writer output,
    OHWContext context)
    throws IOException
  {
    char c = read(input);

    // The library is inserted only when '>' comes directly after the head tag's parameters. The
    // character is unread otherwise, so the document stays intact.
    if(c == '>')
    {
      // insert the libraries
      output.write(c);

      output.write("<script language='javascript' " +
        "src='" + OHWUtils.getWebappResourceUri(context, "/ohw_jslibs/view_topic.js") + "'></script>");
    }
    else
    {
      input.unread(c);
      return;
    }
  }

  /**
  * Write an anchor after the body tag itself so that there is a default anchor tag for the
  * top of the page.  The chrome follows when requested, and unless topicsOnLoad is set,
  * the popup layers are written as well.
  */
  private static void _insertAfterBodyTag(
    PushbackReader input,
    Writer output,
    OHWContext context,
    String topicFile,
    boolean topicsOnLoad,
    boolean showChrome)
    throws IOException
  {
    char c = read(input);
    // The same '>' precondition applies here as for the head insert. Without it, the anchor and
    // layers would land inside the tag.
    if( c == '>' )
    {
      output.write(c);
      output.write("<a name='"+_OHW_TOP_ANCHOR+"'></a>");

      if(showChrome)
      {
        _writeChrome(output, context, topicFile);
      }

      // the popup layers are left out when topicsOnLoad is set
      if(topicsOnLoad)
      {
        return;
      }
      
      // insert the javascript popup layers
      String renderFrame = "<iframe name='"+_OHW_RENDER_FRAME+"' id='"+_OHW_RENDER_FRAME+"' frameborder='0' title='OHW Popup Render Frame' height='175' width='350'></iframe>";

      String popupTable = "<table borderColor='black' border='0' id=\"" + _OHW_TABLE + "\" cellspacing='0' bgColor='white'><tr><td bgColor='lightBlue'><layer visibility='hidden'><div id='' style='cursor: move'>&nbsp;</div></layer></td></tr><tr><td>"+renderFrame+"</td></tr></table>";

      String presentationLayer = "<div onclick='vt_genericClick(event)' id ='"+_OHW_PRESENTATION_LAYER+"' class='__ohw_draggable' style='visibility: hidden; position: absolute'>"+popupTable+"</div>";

      output.write(presentationLayer);
    }
    else
    {
      input.unread(c);
      return;
    }
  }

  /**
  * Writes the default page title followed by a link to each navigator of the current
  * navigator set, keeping the user's locale and group.
  */
  private static void _writeChrome(Writer output, OHWContext context, String topicFile)
    throws IOException
  {

    output.write("<table border='0' cellspacing='0' cellpadding='5'><tr>");

    // Under all circumstances, this is the title that goes into that top left corner
    String defaultPageTitle = (String) context.getResource().get("default_page_title");
    output.write("<td><b>");
    output.write(defaultPageTitle);
    output.write("</b></td>");

    NavigatorSetBean navSet = context.getCurrentNavigatorSet();
    List navigators = navSet.getNavigators();
    String locale = context.getUserSpecifiedLocale();
    String group = context.getUserSpecifiedGroup();

    // one link per navigator
    for(Iterator it=navigators.iterator(); it.hasNext(); )
    {
      NavigatorBean navBean = (NavigatorBean) it.next();

      output.write("<td><a href='"+context.getFullServletPath()+
        "?navId=" + navBean.getId()+"&navSetId=" + navSet.getId());

      // Unlike the other links, locale and group here are checked only for null, so an empty value
      // still adds "&locale=".
      if(locale != null)
      {
        output.write("&locale=");
        output.write(_encodeQueryValue(locale));
      }
      if(group != null)
      {
        output.write("&group=");
        output.write(_encodeQueryValue(group));
      }

      Object nav = navBean.getRealNavigator();
      // view topic navigators get the topic file
      if(nav instanceof ViewTopicNavigator)
      {
        output.write("&vtTopicFile=");
        // The topic file is escaped for the single-quoted href attribute, not URL-encoded.
        output.write(_escapeAttribute(topicFile));
      }
      else if(nav instanceof KeywordNavigator)
      {
        output.write("&accesstype=keywords");
      }

      output.write("'>");
      output.write(navBean.getLabel());
      output.write("</a>");
      output.write("</td>");
    }

    output.write("</tr></table>");

    output.write("<hr/><br/>");
  }

  /**
  * Read the next character from the stream, throwing an EndOfStreamException if clearly
  * that is the condition found.
  */
  private static char read(Reader input)
    throws IOException
  {
    int intValue = input.read();
    if( intValue == -1 )
    {
      // End of input ends parsing through this unchecked exception rather than a return value.
      // start and fetchHtmlDescriptors catch it as the normal finish, so a document cut off
      // mid-tag still ends quietly.
      throw new EndOfStreamException();
    }

    return (char) intValue;
  }

  /**
  * Splits a String on the given split String, splitting only once.
  */
  private static String[] _splitStringOnce(String original, String split)
  {
    int originalLength = original.length();
    int splitLength = split.length();
    int currentLength = 0;
    ArrayList list = new ArrayList();

    for(int i=0; i < originalLength; i++)
    {
      if( original.regionMatches(i, split, 0, splitLength) )
      {
        currentLength = i + 1;
        break;
      }
    }
    // A match at index 0 leaves currentLength at 0, so a leading separator is treated as not
    // found. For example, "=x" returns the single element "=x".
    if( currentLength == 0 )
    {
      list.add(original);
    }
    else
    {
      list.add(original.substring(0, currentLength-1));
      list.add(original.substring(currentLength+splitLength-1, originalLength));
    }

    return (String[]) list.toArray(new String[list.size()]);
  }

  private static String _encodeQueryValue(String value)
    throws UnsupportedEncodingException
  {
    // The value is encoded as UTF-8 form data, so a space becomes '+'.
    return value == null ? null : URLEncoder.encode(value, "UTF-8");
  }

  private static String _escapeAttribute(String value)
  {
    if(value == null)
    {
      return null;
    }
    StringBuffer b = new StringBuffer(value.length());
    for(int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch(c)
      {
        case '&':  b.append("&amp;");  break;
        case '<':  b.append("&lt;");   break;
        case '>':  b.append("&gt;");   break;
        case '"':  b.append("&quot;"); break;
        case '\'': b.append("&#39;");  break;
        default:   b.append(c);
      }
    }
    return b.toString();
  }

  private static boolean _matchesTerminator(char c)
  {
    return c == ' ' || c == '>';
  }

  private static boolean _matchesTerminatorWithoutSpace(char c)
  {
    return c == '>';
  }

  private static boolean _matchesEndTagOrInvalid(char c)
  {
    return c == '>' || c == '<';
  }

  private static boolean _matchesWhitespace(char c)
  {
    return c == ' ' || c == '\n' || c == '\r' || c == '\t';
  }

  private static boolean _matchesEndOfString(char c)
  {
    return c == '"' || c == '\'';
  }

  private static boolean _matchesEndOfParameter(char c)
  {
    return c == '/' || c == '"' || c == '\'' || c == '=';
  }

  private static boolean _matchesEndOfValue(char c)
  {
    return c == '/' || c == '\'' || c == '=';
  }

  public static class EndOfStreamException extends RuntimeException {  }

}
