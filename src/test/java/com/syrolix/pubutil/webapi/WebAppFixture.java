/*
 * Starts the app once per test class in embedded Jetty, from src/main/webapp and its web.xml, on a
 * loopback port the system picks. Subclasses talk to it through helpers that send GET requests and
 * form POSTs with java.net.http.HttpClient and read the redirect target. JUnit makes a new
 * instance for each test method, so the client field gives every test a fresh cookie jar and so a
 * fresh session. HttpClient does not follow redirects unless told to, which leaves each Location
 * header visible to the tests.
 */
package com.syrolix.pubutil.webapi;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the web app from its own web.xml in embedded Jetty on loopback; each test gets a
 * client with its own cookies.
 */
public abstract class WebAppFixture {
    public static final String ADMIN_PASSWORD = "Admin-Pa55";

    static Server server;
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes are loaded from the test classpath before the web app's own, so the app and the
        // tests see the same classes and static state.
        webapp.setParentLoaderPriority(true);
        // If the app fails while starting, server.start throws, so the test fails instead of the
        // server running with the app unavailable.
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        // The real port is only known after start, and every request URL is built from it.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** A client with its own cookies, as one browser */
    protected HttpClient newClient() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /**
     * Built once per test instance. A second user in the same test needs newClient().
     */
    protected final HttpClient client = newClient();

    protected HttpResponse<String> get(HttpClient c, String path) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Post a form of name/value pairs */
    protected HttpResponse<String> post(HttpClient c, String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // nameValues alternates name and value, so it must hold an even count. Only the values are
        // URL-encoded, so names must already be safe in a form body.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return c.send(HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The redirect target of a response, without scheme and host */
    protected String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse("").replaceFirst("^https?://[^/]*", "");
    }

    protected String login(HttpClient c, String userid, String password) throws Exception {
        // Returns where the login redirects, such as /ui/index on success or the login page with
        // an error.
        return location(post(c, "/system/security/login", "userid", userid, "password", password));
    }
}
