// Stand-in for the host platform's TokenPredicateFactory: only the members this plug-in calls.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.sql.parser.tokens.SQLTokenType;

/**
 * Builds token predicate trees. Items are nodes or strings; a string stands for the token with
 * that text.
 */
public class TokenPredicateFactory {

    public TokenPredicateNode sequence(Object... items) {
        return new GroupTokenPredicateNode(toNodes(items), " ");
    }

    public TokenPredicateNode alternative(Object... items) {
        return new GroupTokenPredicateNode(toNodes(items), " | ");
    }

    /**
     * Several items are made optional together, as one sequence.
     */
    public TokenPredicateNode optional(Object... items) {
        List<TokenPredicateNode> nodes = toNodes(items);
        return new OptionalTokenPredicateNode(nodes.size() == 1 ? nodes.getFirst() : new GroupTokenPredicateNode(nodes, " "));
    }

    private TokenPredicateNode token(String text) {
        return new TokenEntryPredicateNode(text, null, null, null);
    }

    public TokenPredicateNode captureToken(String text, String captureKey) {
        return new TokenEntryPredicateNode(text, null, null, captureKey);
    }

    public TokenPredicateNode captureToken(SQLTokenType tokenType, String captureKey) {
        return new TokenEntryPredicateNode(null, tokenType, null, captureKey);
    }

    public TokenPredicateNode captureTokenClassifiedAs(String classification, String captureKey) {
        return new TokenEntryPredicateNode(null, null, classification, captureKey);
    }

    private List<TokenPredicateNode> toNodes(Object[] items) {
        List<TokenPredicateNode> nodes = new ArrayList<>(items.length);
        for (Object item : items) {
            if (item instanceof TokenPredicateNode node) {
                nodes.add(node);
            } else if (item instanceof String text) {
                nodes.add(token(text));
            } else {
                throw new IllegalArgumentException("Not a token predicate: " + item);
            }
        }
        return nodes;
    }
}
