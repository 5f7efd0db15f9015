/* Stand-in for the maker's tasks library, which no registry serves. */
package com.syrolix.tasks;

/**
 * One message reported by a running task.
 */
public class ProgressMessage {
    protected final long timestamp = System.currentTimeMillis();
    protected final String message;

    public ProgressMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return String.format("%tT %s", timestamp, message);
    }
}
