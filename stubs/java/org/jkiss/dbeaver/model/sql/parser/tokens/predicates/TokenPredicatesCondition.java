// Stand-in for the host platform's TokenPredicatesCondition: only the members this plug-in calls.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import org.jkiss.dbeaver.model.sql.parser.SQLParserActionKind;

/**
 * A parser action taken when the tokens match the prefix predicate and then the suffix predicate.
 */
public class TokenPredicatesCondition {
    private final SQLParserActionKind actionKind;
    private final TokenPredicateNode prefixPredicate;
    private final TokenPredicateNode suffixPredicate;
    private final String name;

    public TokenPredicatesCondition(
        SQLParserActionKind actionKind,
        TokenPredicateNode prefixPredicate,
        TokenPredicateNode suffixPredicate,
        String name
    ) {
        this.actionKind = actionKind;
        this.prefixPredicate = prefixPredicate;
        this.suffixPredicate = suffixPredicate;
        this.name = name;
    }

    public SQLParserActionKind getActionKind() {
        return actionKind;
    }

    public TokenPredicateNode getPrefixPredicate() {
        return prefixPredicate;
    }

    public TokenPredicateNode getSuffixPredicate() {
        return suffixPredicate;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " " + actionKind + ": " + prefixPredicate + " " + suffixPredicate;
    }
}
