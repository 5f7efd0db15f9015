/*
 * Runs a JDK HttpServer on a free loopback port that serves a fixed JSON document, and configures
 * a DataFetcher through AppConfig.load in the app.conf line format. CSVRender patterns then index
 * into the fetched entries by id. The handler counts requests, and its status can be switched
 * mid-test to check caching, retries and how a failing service is handled.
 */
package com.syrolix.pubutil.core;

import static org.junit.Assert.assertEquals;

import com.syrolix.appbase.core.AppConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.jena.atlas.json.JSON;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Renderer sources fetched from a data service on loopback.
 */
public class DataFetcherTest {
    static final byte[] DOC = "{\"result\": {\"items\": [{\"id\": 1, \"name\": \"North Beach\"}, {\"id\": 2, \"name\": \"South Bay\"}]}}"
            .getBytes(StandardCharsets.UTF_8);

    HttpServer server;
    AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the handler runs on server threads while the test thread changes it.
     */
    volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and configure reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/stations.json", exchange -> {
            requests.incrementAndGet();
            // A length of -1 tells HttpServer there is no response body, which is why the document
            // is written only for status 200.
            exchange.sendResponseHeaders(status, status == 200 ? DOC.length : -1);
            if (status == 200) exchange.getResponseBody().write(DOC);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A line without a dot creates the component, and each stations.x line calls its setter.
     * rootJSONPath result.items picks the array inside DOC.
     */
    private DataFetcher configure(long cacheTime) throws Exception {
        return AppConfig.load(new StringReader("stations = com.syrolix.pubutil.core.DataFetcher\n"
                + "stations.baseURI = http://127.0.0.1:" + server.getAddress().getPort() + "\n"
                + "stations.uriPattern = data/stations.json\n"
                + "stations.rootJSONPath = result.items\n"
                + "stations.cacheTime = " + cacheTime + "\n")).getComponentAs("stations", DataFetcher.class);
    }

    @Test
    public void columnReadsFetchedEntryAndCaches() throws Exception {
        // Called for its side effect: load builds the app holding the component named stations,
        // which the renderer's sources entry names.
        configure(600);
        CSVRender render = new CSVRender(JSON.parse("{\"name\": \"t\", \"sources\": [{\"stations\": \"id\"}],"
                + " \"columns\": [{\"site\": \"{stations[bw.toString()].name}\"}]}"));
        // For bw 2 the entry with id 2 is looked up, so the cell is its name, South Bay.
        assertEquals("site\r\nSouth Bay\r\n", render.renderCSV(Map.of("bw", "2")));
        assertEquals("site\r\nNorth Beach\r\n", render.renderCSV(Map.of("bw", "1")));
        // With cacheTime 600 both renders are served from a single fetch.
        assertEquals(1, requests.get());
    }

    @Test
    public void failedFetchKeepsEarlierData() throws Exception {
        // cacheTime 0 makes every getData fetch again.
        DataFetcher fetcher = configure(0);
        Object first = fetcher.getData();
        status = 503;
        // The short sleep makes sure the zero cache time has passed before the second fetch.
        Thread.sleep(5);
        assertEquals(first, fetcher.getData());
        // One successful request, then the failed fetch tried RETRY more times. The data fetched
        // first is still returned.
        assertEquals(1 + DataFetcher.RETRY, requests.get());
    }

    @Test
    public void sourceThatNeverAnsweredLeavesCellEmpty() throws Exception {
        configure(600);
        CSVRender render = new CSVRender(JSON.parse("{\"name\": \"t\", \"sources\": [{\"stations\": \"id\"}],"
                + " \"columns\": [{\"bw\": \"{bw}\"}, {\"site\": \"{stations[bw.toString()].name}\"}]}"));
        // The first fetch ever fails with 503, so there is no earlier data to fall back on.
        status = 503;
        assertEquals("bw,site\r\n2,\r\n", render.renderCSV(Map.of("bw", "2")));
        // With the server stopped the connection itself fails, and the render is still expected to
        // give an empty cell instead of throwing.
        server.stop(0);
        assertEquals("bw,site\r\n2,\r\n", render.renderCSV(Map.of("bw", "2")));
    }
}
