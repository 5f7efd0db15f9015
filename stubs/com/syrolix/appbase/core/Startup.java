/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.core;

/**
 * A component that is started once the app's config has created and set up all components.
 */
public interface Startup {

    /**
     * Called once all components of the app are created and their properties set.
     */
    void startup(App app);
}
