/*
 * Fetches JSON from baseURI plus uriPattern with a JAX-RS client and caches the part selected by
 * the dot-separated rootJSONPath. getData fetches only when nothing is cached or the cache has
 * expired. fetch tries RETRY times with a RETRY_DELAY pause between attempts; on success it stores
 * the selected value and sets the expiry cacheTime seconds ahead. On failure the previous data and
 * expiry are kept, so a stale copy is returned while every later call tries again. baseURI,
 * uriPattern and rootJSONPath must be set before the first getData.
 */
package com.syrolix.pubutil.core;

import com.syrolix.json.JsonUtil;

import java.io.InputStream;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cached state fetcher from requested JSON URL, using simple path traversal 
 * to remove nominated elements to the top level.
 */
public class DataFetcher {

    public static final int RETRY = 2;
    
    /**
     * Milliseconds, as passed to Thread.sleep.
     */
    public static final int RETRY_DELAY = 3000;
    
    static final Logger log = LoggerFactory.getLogger( DataFetcher.class );

    protected String baseURI;
    protected String uriPattern;
    protected String rootJSONPath;
    /**
     * Seconds; it is multiplied by 1000 on success, so the default of 600 keeps data for ten
     * minutes.
     */
    protected long cacheTime = 10 * 60l;
    /**
     * Epoch milliseconds; it starts at 0, so the first call always fetches, as data is also null
     * then.
     */
    protected long expiryTime = 0;
    
    protected Object data;
    
    /**
     * Request that the data state be fetched, if necessary updated
     */
    public Object getData() {
        if (needsFetch()) {
            fetch();
        }
        return data;
    }
    
    public void setBaseURI(String baseURI) {
        this.baseURI = baseURI;
    }
    
    public void setUriPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }
    
    public void setRootJSONPath(String rootJSONPath) {
        this.rootJSONPath = rootJSONPath;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    protected boolean needsFetch() {
        return data == null || System.currentTimeMillis() > expiryTime;
    }

    protected void fetch() {
        Client client = ClientBuilder.newClient();
        WebTarget target = client.target( baseURI ).path( uriPattern );
        
        // Fetch the data
        for (int retry = 0; retry < RETRY; retry++) {
            Response response = null;
            try {
                response = target
                        .request(MediaType.APPLICATION_JSON_TYPE)
                        .get();
            } catch (ProcessingException e) {
                log.warn("Problem fetching " + uriPattern + ": " + e.getMessage());
            }
            
            // Only status 200 counts as success; any other status, or a ProcessingException that
            // left response null, goes to the retry branch.
            if (response != null && response.getStatus() == 200) {
                expiryTime = System.currentTimeMillis() + cacheTime * 1000;
                JsonValue result = JSON.parseAny( response.readEntity(InputStream.class) );
                // A path such as data.items splits into data and items, and JsonUtil.getPath walks
                // those keys from the parsed result.
                data = JsonUtil.getPath( result, (Object[]) rootJSONPath.split("\\.") );
                client.close();
                return;
            } else {
                log.warn("Problem fetching " + uriPattern + ", retrying");
                if (response != null) {
                    response.close();
                }
                
                try {
                    // The pause also follows the last attempt, so a total failure takes 2 × 3000
                    // ms, six seconds, before fetch returns.
                    Thread.sleep( RETRY_DELAY );
                } catch (InterruptedException e) {
                    // Keep the interrupt for the caller and stop retrying
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        
        // Reached only after every attempt failed or an interrupt ended retrying; data and
        // expiryTime are left as they were.
        client.close();
        // Assume if data exists then error is logged but last data retained.
        log.error("Failed to fetch " + uriPattern);
    }

    
}
