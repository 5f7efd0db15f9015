/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.framework;

import java.util.HashMap;

/**
 * The named values that patterns are evaluated against.
 */
public class BindingEnv extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * Bind a name to a value.
     */
    public void set(String name, Object value) {
        put(name, value);
    }
}
