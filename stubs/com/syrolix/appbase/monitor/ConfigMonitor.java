/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.monitor;

import com.syrolix.appbase.core.ComponentBase;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the entries held by the files of a configured directory. The directory is checked at
 * each lookup, so a file added or changed later is picked up.
 */
public abstract class ConfigMonitor<T extends ConfigInstance> extends ComponentBase {
    protected String directory;
    protected Map<String, T> entries = new HashMap<>();
    protected Map<String, List<Long>> loaded = new TreeMap<>();

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Read the entries held in one file.
     */
    protected abstract Collection<T> configure(File file);

    /**
     * Return the entry of the given name, or null if there is none.
     */
    public synchronized T get(String name) {
        Map<String, List<Long>> current = new TreeMap<>();
        File[] files = new File(directory).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            current.put( file.getPath(), List.of(file.lastModified(), file.length()) );
        }
        if (!current.equals(loaded)) {
            entries.clear();
            for (String path : current.keySet()) {
                for (T entry : configure( new File(path) )) {
                    entries.put( entry.getName(), entry );
                }
            }
            loaded = current;
        }
        return entries.get(name);
    }
}
