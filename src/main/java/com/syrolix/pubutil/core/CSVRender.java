/*
 * Builds a CSV document with a heading row and one data row from a JSON spec holding a name, bind
 * rules, column patterns and external sources. The constructor reads the spec lists once.
 * renderCSV seeds a binding environment with the request values and "$now", then adds lookup
 * tables from each source's DataFetcher. It then evaluates the bind patterns in order and finally
 * evaluates each column pattern into a cell. writeHeaders and the row loop walk the same columns
 * list in the same order, so each heading lines up with its cell.
 */
package com.syrolix.pubutil.core;

import com.syrolix.appbase.core.AppConfig;
import com.syrolix.appbase.monitor.ConfigInstance;
import com.syrolix.dclib.framework.BindingEnv;
import com.syrolix.dclib.framework.ConverterProcess;
import com.syrolix.dclib.framework.DataContext;
import com.syrolix.dclib.framework.NullResult;
import com.syrolix.dclib.framework.Pattern;
import com.syrolix.dclib.values.ValueDate;
import com.syrolix.dclib.values.ValueFactory;
import com.syrolix.dclib.values.ValueString;
import com.syrolix.json.JsonUtil;
import com.syrolix.rdfutil.RDFUtil;
import com.syrolix.util.EpiException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Captures rendering rules for producing CSV output from a set of values.
 */
public class CSVRender implements ConfigInstance {
    /**
     * Top-level keys of the spec; bind, columns and sources each hold an array of objects whose
     * values are strings.
     */
    public static final String NAME_SPEC = "name"; 
    public static final String BIND_SPEC = "bind";  
    public static final String COL_SPEC  = "columns";
    public static final String SRC_SPEC  = "sources";
    
    protected static final String LINE_END = "\r\n";

    protected static final String SEP = ",";
    
    /**
     * Used by writeCSV and also by PubUtil when it saves rendered CSV to a file.
     */
    protected static final Charset ENC = StandardCharsets.UTF_8;
    
    static final Logger log = LoggerFactory.getLogger( CSVRender.class );
    
    /** Name for this renderer, for selection in conversion request */
    protected String name;
    
    /** Bindings to configure the render environment */
    protected List<Map<String, String>> binds;
    
    /** Column heading to pattern mappings setting the output columns in order */
    protected List<Map<String, String>> columns;
    
    /** External data sources providing additional input data */
    protected List<Map<String, String>> sources;
    
    /**
     * A missing bind, columns or sources array becomes an empty list, so a spec without columns
     * renders just two line ends.
     */
    public CSVRender(JsonObject spec) {
        name = JsonUtil.getStringValue( spec, NAME_SPEC );
        binds = extractListOfMaps( spec, BIND_SPEC );
        columns = extractListOfMaps( spec, COL_SPEC );
        sources = extractListOfMaps( spec, SRC_SPEC );
    }
    
    /**
     * A non-array value is rejected before conversion; otherwise JsonUtil converts the array and
     * any exception it throws is reported as a non-object entry, while the cast itself is not
     * checked per element.
     */
    @SuppressWarnings("unchecked")
    protected List<Map<String, String>> extractListOfMaps(JsonObject spec, String root) {
        JsonValue jv = spec.get( root );
        if (jv == null) {
            return new ArrayList<>();   // Allows missing root elements
        } else if (!jv.isArray()) {
            throw new EpiException("Bad CSV spec, expected array of " + root + " specs");
        } else {
            try {
                return (List<Map<String, String>>) JsonUtil.fromJson( jv );
            } catch (Exception e) {
                throw new EpiException("Bad CSV spec, non-object in list of values for " + root);
            }
        }
    }

    public String getName() {
        return name;
    }
    
    /**
     * Write a rendered CSV file to the given output
     */
    public void writeCSV(OutputStream out, Map<String, String> values) throws IOException {
        // The stream is closed after the write, so the caller cannot append anything further to
        // it.
        out.write( renderCSV(values).getBytes( ENC ));
        out.close();
    }

    /**
     * Render the entire CSV file content as a string using the
     * supplied values. 
     */
    @SuppressWarnings("unchecked")
    public String renderCSV(Map<String, String> values) {
        // A new DataContext and ConverterProcess are made on every call, and each pattern is
        // compiled against dc when used, so nothing carries over between renders.
        DataContext dc = new DataContext();
        ConverterProcess proc = new ConverterProcess(dc, null);
        BindingEnv env = new BindingEnv();
        for (Map.Entry<String, String> value : values.entrySet()) {
            String vs = value.getValue();
            // Empty strings are bound as an explicit empty ValueString; other strings go through
            // ValueFactory.asValue, which picks the value type, and a null map value throws at
            // isEmpty.
            Object o = vs.isEmpty() ? new ValueString("") : ValueFactory.asValue( vs );
            env.set( value.getKey(), o );
        }
        
        // Always suppy the current time, so this can be included in a rule if needed
        ValueDate exectime = new ValueDate( RDFUtil.fromDateTime( System.currentTimeMillis() ).asNode() );
        // "$now" is set after the request values, so it replaces any request entry with the same
        // key.
        env.set( "$now", exectime );
        
        // Fetch in any data from external sources
        for (Map<String, String> sgroup : sources) {
            // Each key names an AppConfig component and its value names the id field, e.g.
            // {stations: id} binds "stations" to a map from each entry's id text to that whole
            // entry.
            for (String source : sgroup.keySet()) {
                String idfield = sgroup.get( source );
                Map<String, Object> value = new HashMap<>();

                DataFetcher df = AppConfig.getApp().getComponentAs( source, DataFetcher.class );
                List<Map<String,Object>> data = (List<Map<String,Object>>) df.getData();
                // A source that never answered gives no entries, so its lookups have no result.
                for (Map<String, Object> entry : data == null ? List.<Map<String,Object>>of() : data) {
                    // Entries with the same id overwrite earlier ones, so the last one wins; an
                    // entry lacking the id field throws on toString.
                    value.put( entry.get( idfield ).toString(), entry );
                }
                
                env.put( source, value );
            }
        }
        
        // Run any binding rules
        for (Map<String, String> bgroup : binds) {
            for (String key : bgroup.keySet()) {
                String bpattern = bgroup.get( key );
                try {
                    // Each pattern sees the environment as it stands, including keys bound earlier
                    // in this loop; a NullResult leaves the key unbound and rendering goes on.
                    Object value = proc.evaluate(new Pattern( bpattern, dc ), env, 0);
                    env.put( key, value );
                } catch (NullResult e) {
                    log.warn("Null results for binding: " + bgroup);
                }
            }
        }
     
        // Render the CSV content, with the column keys as headings
        StringBuffer out = new StringBuffer();
        
        writeHeaders( out );
        
        // The flag puts SEP before every cell but the first across all column groups, so cells
        // from several groups join into one row.
        boolean started = false;
        for (Map<String, String> group : columns) {
            for (String key : group.keySet()) {
                if (started) {
                    out.append( SEP );
                } else {
                    started = true;
                }
                String pattern = group.get( key );
                try {
                    // The result text goes through safeString, e.g. a result of 1,200 is written
                    // as "1,200" in quotes.
                    out.append( safeString( proc.evaluate( new Pattern(pattern, dc), env, 0).toString() ) );
                } catch (NullResult e) {
                    log.warn("No result for pattern: " + group);
                    out.append( "" );
                } catch (Exception e) {
                    log.error("Fatal error in processing pattern: " + group, e);
                    throw new EpiException(e);
                }
            }
        }
        out.append( LINE_END );
        
        return out.toString();
    }
    
    protected void writeHeaders(StringBuffer out) {
        boolean started = false;
        for (Map<String, String> group : columns) {
            for (String key : group.keySet()) {
                if (started) {
                    out.append( SEP );
                } else {
                    started = true;
                }
                out.append( safeString( key ) );
            }
        }
        out.append( LINE_END );   
    }
    
    /**
     * A value containing a quote, comma, CR or LF is wrapped in quotes with inner quotes doubled,
     * so a"b becomes "a""b"; an empty string becomes "" to mark an empty value.
     */
    protected String safeString(String str) {
        if (str.contains("\"") || str.contains(SEP)|| str.contains("\r") || str.contains("\n")) {
            return "\"" + str.replaceAll("\"", "\"\"") + "\"";
        } else if (str.isEmpty()) {
            return "\"\"";
        } else {
            return str;
        }
    }

}
