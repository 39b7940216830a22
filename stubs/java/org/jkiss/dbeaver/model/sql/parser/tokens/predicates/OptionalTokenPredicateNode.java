// Stand-in for a node kind of the host platform's token predicates: what TokenPredicateFactory builds.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

/**
 * The child or nothing. Text form: {@code [a]}.
 */
public class OptionalTokenPredicateNode extends TokenPredicateNode {
    private final TokenPredicateNode child;

    public OptionalTokenPredicateNode(TokenPredicateNode child) {
        this.child = child;
    }

    @Override
    public String toString() {
        return "[" + child + "]";
    }
}
