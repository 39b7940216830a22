// Stand-in for a node kind of the host platform's token predicates: what TokenPredicateFactory builds.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import org.jkiss.dbeaver.model.sql.parser.tokens.SQLTokenType;

/**
 * One token, given by its text, its token type or the token class it is classified as, and
 * optionally captured under a key. Text form: {@code ACCEPT}, {@code <T_OTHER>}, {@code ~''}, and
 * {@code {key:...}} when captured.
 */
public class TokenEntryPredicateNode extends TokenPredicateNode {
    private final String text;
    private final SQLTokenType tokenType;
    private final String classification;
    private final String captureKey;

    public TokenEntryPredicateNode(String text, SQLTokenType tokenType, String classification, String captureKey) {
        this.text = text;
        this.tokenType = tokenType;
        this.classification = classification;
        this.captureKey = captureKey;
    }

    @Override
    public String toString() {
        String token;
        if (text != null) {
            token = text;
        } else if (tokenType != null) {
            token = "<" + tokenType.name() + ">";
        } else {
            token = "~" + classification;
        }
        return captureKey == null ? token : "{" + captureKey + ":" + token + "}";
    }
}
