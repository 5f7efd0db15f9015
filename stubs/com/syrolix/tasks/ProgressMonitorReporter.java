/* Stand-in for the maker's tasks library, which no registry serves. */
package com.syrolix.tasks;

/**
 * Receives the progress messages of a running task.
 */
public interface ProgressMonitorReporter {

    /**
     * Report one progress message.
     */
    void report(String message);
}
