/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The set of named components created from the app's config.
 */
public class App {
    protected final Map<String, Object> components = new LinkedHashMap<>();

    /**
     * Return the component of the given name, or null if there is none.
     */
    public <T> T getComponentAs(String name, Class<T> type) {
        return type.cast( components.get(name) );
    }

    /**
     * Return the first component of the given type, or null if there is none.
     */
    public <T> T getA(Class<T> type) {
        for (Object component : components.values()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }
}
