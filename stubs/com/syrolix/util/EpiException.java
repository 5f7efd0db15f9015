/* Stand-in for the maker's util library, which no registry serves. */
package com.syrolix.util;

/**
 * Unchecked exception for failures within the application.
 */
public class EpiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EpiException(String message) {
        super(message);
    }

    public EpiException(String message, Throwable cause) {
        super(message, cause);
    }

    public EpiException(Throwable cause) {
        super(cause);
    }
}
