/*
 * Hosts the help web application in embedded Jetty for tests and gives them an HTTP client that
 * behaves like a browser. The constructor starts Jetty on a free loopback port, optionally
 * overriding the servlet's configuration file, and then opens a client session. get and post both
 * go through send, which adds a browser User-Agent when the request has none. newSession replaces
 * the client and the cookie manager together, and close stops the server.
 */
package oracle.help.web;

import java.io.File;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Runs the web application (src/main/webapp) in embedded Jetty on a free loopback port, and
 * talks to it as a browser does: with a browser's User-Agent, keeping cookies and following
 * redirects.
 */
public class OHWTestServer implements AutoCloseable
{
  /**
   * Contains "Mozilla", so OHWUtils.isKnownBrowser accepts requests that carry it.
   */
  public static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64) Firefox/128.0";

  private final Server _server;
  /**
   * Only newSession assigns this, always together with _cookies and with _cookies as its cookie
   * handler.
   */
  private HttpClient _client;
  private CookieManager _cookies;

  /**
   * Starts the web application as web.xml sets it up.
   */
  public static OHWTestServer start() throws Exception
  {
    return new OHWTestServer(null);
  }

  /**
   * Starts the web application with its ohwConfigFileURL init parameter set to configURL.
   */
  public static OHWTestServer start(String configURL) throws Exception
  {
    return new OHWTestServer(configURL);
  }

  private OHWTestServer(String configURL) throws Exception
  {
    _server = new Server();
    ServerConnector connector = new ServerConnector(_server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; url reads the port actually bound once the server
    // has started.
    connector.setPort(0);
    _server.addConnector(connector);

    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
    // Sets the full list of configuration steps explicitly, annotation scanning included, instead
    // of using Jetty's defaults.
    webapp.setConfigurations(new Configuration[] {
      new WebInfConfiguration(), new WebXmlConfiguration(), new MetaInfConfiguration(),
      new FragmentConfiguration(), new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
    // Limits the scan of container jars to the JSTL implementation jar.
    webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                        ".*/taglibs-standard-impl-[^/]*\\.jar$");
    // Classes are looked up in the parent loader first, so the webapp uses the classes already on
    // the test classpath.
    webapp.setParentLoaderPriority(true);
    if (configURL != null)
    {
      // Writes a temporary web.xml fragment that sets only the ohwConfigFileURL init parameter of
      // the ohw servlet, laid over the real web.xml. configURL is inserted as it stands, so it
      // must be valid XML text.
      File override = File.createTempFile("override-web", ".xml");
      override.deleteOnExit();
      Files.write(override.toPath(), (
        "<web-app xmlns='http://xmlns.jcp.org/xml/ns/javaee' version='3.1'><servlet>" +
        "<servlet-name>ohw</servlet-name><init-param><param-name>ohwConfigFileURL</param-name>" +
        "<param-value>" + configURL + "</param-value></init-param></servlet></web-app>")
        .getBytes("UTF-8"));
      webapp.addOverrideDescriptor(override.getPath());
    }
    _server.setHandler(webapp);
    _server.start();
    // Opens the first client session; tests may call newSession later to drop cookies.
    newSession();
  }

  /**
   * Forgets the cookies, as a new browser session does.
   */
  public void newSession()
  {
    _cookies = new CookieManager();
    _client = HttpClient.newBuilder().cookieHandler(_cookies)
                        .followRedirects(HttpClient.Redirect.NORMAL).build();
  }

  public CookieStore cookies()
  {
    return _cookies.getCookieStore();
  }

  public String url(String pathAndQuery)
  {
    // Uses the first connector, the only one added, whose local port is known only after start.
    return "http://127.0.0.1:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() +
           pathAndQuery;
  }

  /**
   * GETs a page, following redirects; pathAndQuery is absolute, e.g. "/help?topic=intro".
   */
  public HttpResponse<String> get(String pathAndQuery) throws Exception
  {
    return send(HttpRequest.newBuilder(URI.create(url(pathAndQuery))).GET());
  }

  /**
   * POSTs a form, following redirects; form is url-encoded, e.g. "event=switchApp&amp;navId=0".
   */
  public HttpResponse<String> post(String path, String form) throws Exception
  {
    return send(HttpRequest.newBuilder(URI.create(url(path)))
                  .header("Content-Type", "application/x-www-form-urlencoded")
                  .POST(HttpRequest.BodyPublishers.ofString(form)));
  }

  public HttpResponse<String> send(HttpRequest.Builder request) throws Exception
  {
    // Builds the request once just to read its headers: a User-Agent set by the caller is kept,
    // otherwise BROWSER is added before the final build.
    if (request.build().headers().firstValue("User-Agent").isEmpty())
      request.header("User-Agent", BROWSER);
    // Redirects have already been followed, so the response may come from a different URI than the
    // one requested.
    return _client.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  public void close() throws Exception
  {
    _server.stop();
  }
}
