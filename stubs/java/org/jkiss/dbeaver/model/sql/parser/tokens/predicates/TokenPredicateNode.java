// Stand-in for the host platform's TokenPredicateNode: only the members this plug-in calls.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

/**
 * A node of a token predicate tree. {@link #toString()} gives its readable text form.
 */
public abstract class TokenPredicateNode {
}
