/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.templates;

import com.syrolix.appbase.core.App;
import com.syrolix.appbase.core.ComponentBase;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.StreamingOutput;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeHtmlReference;

/**
 * Renders the Velocity templates of a configured directory, escaping each inserted value for HTML.
 */
public class VelocityRender extends ComponentBase {
    protected String templateDir;
    protected VelocityEngine engine;

    public void setTemplateDir(String templateDir) {
        this.templateDir = templateDir;
    }

    @Override
    public void startup(App app) {
        super.startup(app);
        engine = new VelocityEngine();
        engine.setProperty("resource.loader.file.path", templateDir);
        engine.setProperty("event_handler.reference_insertion.class", EscapeHtmlReference.class.getName());
        engine.init();
    }

    /**
     * True if the named template exists.
     */
    public boolean hasTemplate(String template) {
        return engine.resourceExists(template);
    }

    /**
     * Render the template with the path, each query parameter by its name and the name/value pairs.
     */
    public StreamingOutput render(String template, String path, ServletContext context, MultivaluedMap<String, String> query, Object... nameValuePairs) {
        VelocityContext vc = new VelocityContext();
        vc.put("path", path);
        for (String name : query.keySet()) {
            vc.put(name, query.getFirst(name));
        }
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            vc.put(nameValuePairs[i].toString(), nameValuePairs[i + 1]);
        }
        return out -> {
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            engine.getTemplate(template, "UTF-8").merge(vc, writer);
            writer.flush();
        };
    }
}
