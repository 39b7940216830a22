// Stand-in for a node kind of the host platform's token predicates: what TokenPredicateFactory builds.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import java.util.List;
import java.util.stream.Collectors;

/**
 * All children in order. Text form: {@code (a b c)}.
 */
public class SequenceTokenPredicateNode extends TokenPredicateNode {
    private final List<TokenPredicateNode> children;

    public SequenceTokenPredicateNode(List<TokenPredicateNode> children) {
        this.children = List.copyOf(children);
    }

    @Override
    public List<TokenPredicateNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return children.stream().map(String::valueOf).collect(Collectors.joining(" ", "(", ")"));
    }
}
