/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.monitor;

/**
 * A named entry loaded by a ConfigMonitor.
 */
public interface ConfigInstance {

    /**
     * The name by which the entry is looked up.
     */
    String getName();
}
