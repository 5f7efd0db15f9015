/* Stand-in for the maker's tasks library, which no registry serves. */
package com.syrolix.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress monitor that records each message it is given.
 */
public class SimpleProgressMonitor implements ProgressMonitorReporter {
    protected final List<ProgressMessage> messages = new ArrayList<>();

    @Override
    public void report(String message) {
        reportNewMessage( new ProgressMessage(message) );
    }

    protected void reportNewMessage(ProgressMessage message) {
        messages.add( message );
    }
}
