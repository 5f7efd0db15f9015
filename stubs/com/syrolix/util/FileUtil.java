/* Stand-in for the maker's util library, which no registry serves. */
package com.syrolix.util;

import java.io.File;

/**
 * File system utilities.
 */
public class FileUtil {

    /**
     * Create the directory, and any parents, if it does not exist.
     */
    public static void ensureDir(String dir) {
        new File(dir).mkdirs();
    }
}
