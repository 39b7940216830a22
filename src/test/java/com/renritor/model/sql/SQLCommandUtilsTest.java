/*
 * Checks the command predicate built for the ACCEPT command: its action kind, its name and its
 * printed grammar.
 */
package com.renritor.model.sql;

import static org.junit.jupiter.api.Assertions.*;

import org.jkiss.dbeaver.model.sql.parser.SQLParserActionKind;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateFactory;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicatesCondition;
import org.junit.jupiter.api.Test;

class SQLCommandUtilsTest {

    @Test
    void acceptGrammar() {
        TokenPredicatesCondition condition = SQLCommandUtils.makeAcceptCommandPredicate(new TokenPredicateFactory());
        assertEquals(SQLParserActionKind.CAPTURE_COMMAND, condition.getActionKind());
        assertEquals("accept", condition.getName());
        // Prefix and suffix are compared as one string after the qualified name of the parameter
        // enum is cut out, so captured parts read as variable, type, format, default and prompt;
        // the suffix is expected to print as ().
        assertEquals("((ACCEPT | ACC) {variable:<T_OTHER>} [({type:NUM} | {type:NUMBER} | {type:CHAR} | {type:DATE}"
                + " | {type:BINARY_FLOAT} | {type:BINARY_DOUBLE} | {type:<T_TYPE>})] [((FOR | FORMAT) {format:~''})]"
                + " [((DEF | DEFAULT) {default:~''})] [((PROMPT {prompt:~''}) | (NOPR | NOPROMPT))] [HIDE]) ()",
            (condition.getPrefixPredicate() + " " + condition.getSuffixPredicate())
                .replace("com.renritor.ui.editors.sql.commands.CommandParameters.Accept.", ""));
    }
}
