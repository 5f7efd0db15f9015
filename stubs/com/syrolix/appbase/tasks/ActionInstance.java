/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.tasks;

import com.syrolix.tasks.ProgressMonitorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One run of an action script, with each name/value pair as an environment variable.
 */
public class ActionInstance {
    static final Logger log = LoggerFactory.getLogger( ActionInstance.class );

    protected final File script;
    protected final Object[] nameValuePairs;

    public ActionInstance(File script, Object[] nameValuePairs) {
        this.script = script;
        this.nameValuePairs = nameValuePairs;
    }

    /**
     * Run the script, reporting each line it prints; true when it exits 0.
     */
    public boolean runAndReport(ProgressMonitorReporter monitor) {
        ProcessBuilder pb = new ProcessBuilder( script.getPath() ).redirectErrorStream(true);
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            pb.environment().put( nameValuePairs[i].toString(), String.valueOf(nameValuePairs[i + 1]) );
        }
        try {
            Process process = pb.start();
            try (BufferedReader in = new BufferedReader( new InputStreamReader(process.getInputStream()) )) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    monitor.report( line );
                }
            }
            int code = process.waitFor();
            monitor.report( script.getName() + " exited with " + code );
            return code == 0;
        } catch (IOException | InterruptedException e) {
            log.error("Failed to run action " + script, e);
            monitor.report( "Failed to run " + script + ": " + e.getMessage() );
            return false;
        }
    }
}
