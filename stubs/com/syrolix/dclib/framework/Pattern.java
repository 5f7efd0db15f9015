/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * Text with {expression} parts; each expression is a JEXL expression over the binding names.
 */
public class Pattern {
    protected static final JexlEngine jexl = new JexlBuilder().strict(false).silent(false).create();
    protected static final java.util.regex.Pattern EXPR = java.util.regex.Pattern.compile("\\{([^}]*)\\}");

    /** Alternate literal text and expressions, starting and ending with text */
    protected final List<Object> parts = new ArrayList<>();

    public Pattern(String text, DataContext dc) {
        Matcher m = EXPR.matcher(text);
        int last = 0;
        while (m.find()) {
            parts.add( text.substring(last, m.start()) );
            parts.add( jexl.createExpression( m.group(1) ) );
            last = m.end();
        }
        parts.add( text.substring(last) );
    }

    /**
     * The value of a pattern that is one expression, else the text with each part's value.
     */
    protected Object evaluate(BindingEnv env) throws NullResult {
        JexlContext context = new MapContext(env);
        if (parts.size() == 3 && parts.get(0).equals("") && parts.get(2).equals("")) {
            return valueOf( (JexlExpression) parts.get(1), context );
        }
        StringBuilder result = new StringBuilder();
        for (Object part : parts) {
            result.append( part instanceof JexlExpression ? valueOf((JexlExpression) part, context) : part );
        }
        return result.toString();
    }

    protected Object valueOf(JexlExpression expression, JexlContext context) throws NullResult {
        Object value = expression.evaluate( context );
        if (value == null) {
            throw new NullResult("No value for " + expression.getSourceText());
        }
        return value;
    }
}
