/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.values;

/**
 * A string value.
 */
public class ValueString {
    protected final String value;

    public ValueString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
