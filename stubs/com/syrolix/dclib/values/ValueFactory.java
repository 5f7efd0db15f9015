/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.values;

import java.math.BigDecimal;

/**
 * Turns strings from a form into values.
 */
public class ValueFactory {

    /**
     * A number for a numeric string, else a ValueString.
     */
    public static Object asValue(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return new ValueString(value);
        }
    }
}
