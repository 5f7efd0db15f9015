/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.tasks;

import com.syrolix.appbase.core.ComponentBase;

import java.io.File;

/**
 * Finds actions as scripts in a configured directory: action publish/as is the script
 * publish/as under it.
 */
public class ActionManager extends ComponentBase {
    protected String directory;

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Make a runnable instance of the named action, given name/value pairs for its environment.
     */
    public ActionInstance makeInstance(String action, Object[] nameValuePairs) {
        return new ActionInstance( new File(directory, action), nameValuePairs );
    }
}
