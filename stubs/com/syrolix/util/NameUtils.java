/* Stand-in for the maker's util library, which no registry serves. */
package com.syrolix.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Utilities for names and paths.
 */
public class NameUtils {

    /**
     * Remove one trailing slash, if present.
     */
    public static String stripLastSlash(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    /**
     * Encode a value so that it is safe in a URL query string.
     */
    public static String encodeSafeName(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }
}
