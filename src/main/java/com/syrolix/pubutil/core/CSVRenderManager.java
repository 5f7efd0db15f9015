package com.syrolix.pubutil.core;

import com.syrolix.appbase.monitor.ConfigMonitor;
import com.syrolix.json.JsonUtil;
import com.syrolix.util.EpiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonObject;
import org.yaml.snakeyaml.Yaml;

/**
 * Manage reading in the set of renderers from 
 * files in a given directory, recognized by extension
 * ".json" or ".yaml". The filename is not significant.
 */
public class CSVRenderManager extends ConfigMonitor<CSVRender> {

    @Override
    protected Collection<CSVRender> configure(File file) {
        List<CSVRender> configs = new ArrayList<>();
        if (file.getName().endsWith( ".yaml" )) {
            try (FileInputStream in = new FileInputStream( file )) {
                Yaml yaml = new Yaml( );
                // A YAML file may hold several documents separated by ---, and each becomes its
                // own renderer.
                for (Object spec : yaml.loadAll( in )) {
                    configs.add( new CSVRender( JsonUtil.asJson( spec ).getAsObject() ) );
                }
            } catch (IOException e) {
                throw new EpiException("Failed to load " + file , e);
            }
        } else if (file.getName().endsWith( ".json" )) {
            // Assume one view per JSON file
            JsonObject spec = JSON.read( file.getPath() );
            configs.add( new CSVRender(spec) );
        } 
        // A file with any other extension yields no renderers, so it is ignored rather than
        // rejected.
        return configs;

    }


}
