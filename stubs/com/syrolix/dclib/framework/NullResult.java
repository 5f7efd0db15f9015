/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.framework;

/**
 * Thrown when a pattern has no value.
 */
public class NullResult extends Exception {
    private static final long serialVersionUID = 1L;

    public NullResult(String message) {
        super(message);
    }
}
