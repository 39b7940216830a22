// Stand-in for the node kinds of the host platform's token predicates that hold children: what TokenPredicateFactory builds.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A sequence (all children in order, text form {@code (a b c)}) or an alternative (one of the
 * children, text form {@code (a | b)}).
 */
public class GroupTokenPredicateNode extends TokenPredicateNode {
    private final List<TokenPredicateNode> children;
    private final String separator;

    public GroupTokenPredicateNode(List<TokenPredicateNode> children, String separator) {
        this.children = List.copyOf(children);
        this.separator = separator;
    }

    @Override
    public String toString() {
        return children.stream().map(String::valueOf).collect(Collectors.joining(separator, "(", ")"));
    }
}
