/* Stand-in for the maker's rdfutil library, which no registry serves. */
package com.syrolix.rdfutil;

import java.time.Instant;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.ResourceFactory;

/**
 * RDF value utilities.
 */
public class RDFUtil {

    /**
     * An xsd:dateTime literal (UTC) for the given time in milliseconds.
     */
    public static Literal fromDateTime(long time) {
        return ResourceFactory.createTypedLiteral( Instant.ofEpochMilli(time).toString(), XSDDatatype.XSDdateTime );
    }
}
