/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.framework;

/**
 * Evaluates patterns against a binding environment.
 */
public class ConverterProcess {
    protected final DataContext dc;

    public ConverterProcess(DataContext dc, Object source) {
        this.dc = dc;
    }

    /**
     * Evaluate the pattern for the given row; throws NullResult when it has no value.
     */
    public Object evaluate(Pattern pattern, BindingEnv env, int row) throws NullResult {
        return pattern.evaluate( env );
    }
}
