// Stand-in for a node kind of the host platform's token predicates: what TokenPredicateFactory builds.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import java.util.List;
import java.util.stream.Collectors;

/**
 * One of the children, tried in order. Text form: {@code (a | b)}.
 */
public class AlternativeTokenPredicateNode extends TokenPredicateNode {
    private final List<TokenPredicateNode> children;

    public AlternativeTokenPredicateNode(List<TokenPredicateNode> children) {
        this.children = List.copyOf(children);
    }

    @Override
    public List<TokenPredicateNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return children.stream().map(String::valueOf).collect(Collectors.joining(" | ", "(", ")"));
    }
}
