/*
 * Startup component that holds the action manager, render manager, work directory and view
 * settings, and records itself in a static field reached through get(). publish looks up a
 * CSVRender by converter name and renders the submitted form values. It saves the CSV under the
 * work directory with a timestamped name, then runs the named action with that file and reports
 * progress through LiveProgressMonitor. publishAS and publishPRF fix the converter and action
 * pairs. get() returns null until startup has run.
 */
package com.syrolix.pubutil.core;

import com.syrolix.appbase.core.App;
import com.syrolix.appbase.core.ComponentBase;
import com.syrolix.appbase.core.Startup;
import com.syrolix.appbase.tasks.ActionInstance;
import com.syrolix.appbase.tasks.ActionManager;
import com.syrolix.appbase.util.TimeStamp;
import com.syrolix.tasks.ProgressMessage;
import com.syrolix.tasks.ProgressMonitorReporter;
import com.syrolix.tasks.SimpleProgressMonitor;
import com.syrolix.util.FileUtil;
import com.syrolix.util.NameUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utilities. Wrapper class via the startup class to allow
 * the actions to find the configured managers etc.
 */
public class PubUtil extends ComponentBase implements Startup {
    /**
     * Action names paired with the renderer names passed to renderManager.get by publishAS and
     * publishPRF.
     */
    public static final String AS_PUBLISH_ACTION = "publish/as"; 
    public static final String AS_CONVERTER = "as-csv";
    public static final String PRF_PUBLISH_ACTION = "publish/prf"; 
    public static final String PRF_CONVERTER = "prf-as-csv";
    
    static final Logger log = LoggerFactory.getLogger( PubUtil.class );
    
    static PubUtil util;
    
    public static PubUtil get() {
        return util;
    }
    
    @Override
    public void startup(App app) {
        super.startup(app);
        // util is set only after super.startup returns.
        util = this;
    }
    
    protected ActionManager actionManager;
    
    /** Work directory for transient files */
    protected String workDirectory;
    
    /** Manager for the configured CSV renderers */
    protected CSVRenderManager renderManager;

    /** Base url for views */
    protected String viewBase;

    /** Root for this publishing service */
    protected String viewRoot;

    public ActionManager getActionManager() {
        return actionManager;
    }

    public void setActionManager(ActionManager actionManager) {
        this.actionManager = actionManager;
    }

    public CSVRenderManager getRenderManager() {
        return renderManager;
    }

    public void setRenderManager(CSVRenderManager renderManager) {
        this.renderManager = renderManager;
    }
    
    public String getWorkDirectory() {
        return workDirectory;
    }

    public void setWorkDirectory(String workDirectory) {
        // The trailing slash is removed because publish adds its own "/" when it builds file
        // names.
        this.workDirectory = NameUtils.stripLastSlash(workDirectory);
        FileUtil.ensureDir( workDirectory );
    }
    
    public String getViewBase() {
        return viewBase;
    }

    public void setViewBase(String viewBase) {
        this.viewBase = viewBase;
    }

    public String getViewRoot() {
        return viewRoot;
    }

    public void setViewRoot(String viewRoot) {
        this.viewRoot = viewRoot;
    }
    
    public boolean publishAS(Map<String, String> form) {
        return publish(AS_CONVERTER, AS_PUBLISH_ACTION, form);
    }
    
    public boolean publishPRF(Map<String, String> form) {
        return publish(PRF_CONVERTER, PRF_PUBLISH_ACTION, form);
    }

    public boolean publish(String converter, String action, Map<String, String> form) {
        log.info(String.format("Publish request (%s, args): %s", converter, form.toString()));
        
        // Generate the CSV file
        CSVRender render = renderManager.get( converter );
        // Returns false without rendering or running any action when no renderer has this name.
        if (render == null) {
            log.error("No suitable CSV render configured");
            return false;
        }
        
        // For example, work directory /tmp/pub and converter as-csv give
        // /tmp/pub/request-as-csv-<timestamp>.csv; slashes in the converter name become dashes so
        // they cannot add directory levels.
        String filename = String.format("%s/request-%s-%s.csv", workDirectory, converter.replace("/", "-"), TimeStamp.makeTimestamp());
        try {
            // An EpiException from rendering is not caught here and reaches the caller; only an
            // IOException from the file write returns false.
            String csv = render.renderCSV( form );
            log.info("Resulting CSV:\n" + csv);
            FileOutputStream out = new FileOutputStream( filename );
            out.write( csv.getBytes( CSVRender.ENC ));
            out.close();
        } catch (IOException e) {
            log.error("Failed to save CSV", e);
            return false;
        }
        
        // Trigger the named action to publishing the data
        ActionInstance ai = actionManager.makeInstance( action, new Object[] {"filename", filename} );
        ProgressMonitorReporter monitor = new LiveProgressMonitor();
        // The action's success alone decides what publish returns.
        boolean ok = ai.runAndReport( monitor );
        if (!ok) {
            log.error("Failed to execute the pubication action");
        }
        return ok;
    }
    
    /**
     * Custom progress monitor that reports progress to the logger as
     * well as internally
     */
    public class LiveProgressMonitor extends SimpleProgressMonitor implements ProgressMonitorReporter {
                
        /**
         * Each message goes to the parent monitor first and is then logged at info level through
         * the outer class's logger.
         */
        @Override
        protected void reportNewMessage(ProgressMessage message) {
            super.reportNewMessage( message );
            log.info( message.toString() );
        }
    }
}
