/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps that are safe to use in file names.
 */
public class TimeStamp {

    /**
     * The current time, down to the millisecond, e.g. 20261217-185044-123.
     */
    public static String makeTimestamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format( new Date() );
    }
}
