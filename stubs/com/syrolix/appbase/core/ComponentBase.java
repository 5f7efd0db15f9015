/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.core;

/**
 * Base for configurable components, keeps the app that started it.
 */
public class ComponentBase implements Startup {
    protected App app;

    /**
     * Record the app that holds this component.
     */
    @Override
    public void startup(App app) {
        this.app = app;
    }
}
