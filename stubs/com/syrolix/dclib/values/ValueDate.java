/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.values;

import org.apache.jena.graph.Node;

/**
 * A date or date-time value held as an RDF literal node.
 */
public class ValueDate {
    protected final Node node;

    public ValueDate(Node node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return node.getLiteralLexicalForm();
    }
}
