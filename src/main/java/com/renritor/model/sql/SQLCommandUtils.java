/*
 * Builds the parser rule that recognizes an ACCEPT command and captures its parts under the
 * SQLCommandParameters.Accept keys. The rule is one token sequence: the keyword, a variable name,
 * then optional type, format, default and prompt clauses and a HIDE flag, in that fixed order.
 */
package com.renritor.model.sql;

import org.jkiss.dbeaver.model.sql.parser.SQLParserActionKind;
import org.jkiss.dbeaver.model.sql.parser.tokens.SQLTokenType;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateFactory;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicatesCondition;

public class SQLCommandUtils {
    /**
     * For example ACC amount NUMBER FORMAT '999' DEFAULT '0' PROMPT 'Amount?' HIDE matches,
     * capturing amount as VARIABLE, NUMBER as TYPE and the three quoted tokens as FORMAT, DEFAULT
     * and PROMPT.
     */
    public static TokenPredicatesCondition makeAcceptCommandPredicate(TokenPredicateFactory predicateFactory) {
        // The type is one of the six ValueType names or any T_TYPE token; FOR and FORMAT are
        // interchangeable, as are DEF and DEFAULT and NOPR and NOPROMPT, and a PROMPT with text
        // and a NOPROMPT are alternatives, so only one of them may appear.
        return new TokenPredicatesCondition(
            SQLParserActionKind.CAPTURE_COMMAND,
            predicateFactory.sequence(
                predicateFactory.alternative(
                    "ACCEPT",
                    "ACC"
                ), predicateFactory.captureToken(
                    SQLTokenType.T_OTHER, SQLCommandParameters.Accept.VARIABLE),
                predicateFactory.optional(predicateFactory.alternative(
                    predicateFactory.captureToken(
                        SQLCommandParameters.Accept.ValueType.NUM.name(), SQLCommandParameters.Accept.TYPE),
                    predicateFactory.captureToken(
                        SQLCommandParameters.Accept.ValueType.NUMBER.name(), SQLCommandParameters.Accept.TYPE),
                    predicateFactory.captureToken(
                        SQLCommandParameters.Accept.ValueType.CHAR.name(), SQLCommandParameters.Accept.TYPE),
                    predicateFactory.captureToken(
                        SQLCommandParameters.Accept.ValueType.DATE.name(), SQLCommandParameters.Accept.TYPE),
                    predicateFactory.captureToken(
                        SQLCommandParameters.Accept.ValueType.BINARY_FLOAT.name(), SQLCommandParameters.Accept.TYPE),
                    predicateFactory.captureToken(
                        SQLCommandParameters.Accept.ValueType.BINARY_DOUBLE.name(), SQLCommandParameters.Accept.TYPE),
                    predicateFactory.captureToken(
                        SQLTokenType.T_TYPE, SQLCommandParameters.Accept.TYPE)
                )),
                predicateFactory.optional(predicateFactory.sequence(
                    predicateFactory.alternative(
                        "FOR",
                        "FORMAT"
                    ), predicateFactory.captureTokenClassifiedAs(
                        "''", SQLCommandParameters.Accept.FORMAT)
                )),
                predicateFactory.optional(predicateFactory.sequence(
                    predicateFactory.alternative(
                        "DEF",
                        "DEFAULT"
                    ), predicateFactory.captureTokenClassifiedAs(
                        "''", SQLCommandParameters.Accept.DEFAULT)
                )),
                predicateFactory.optional(
                    predicateFactory.alternative(predicateFactory.sequence("PROMPT",
                        predicateFactory.captureTokenClassifiedAs("''", SQLCommandParameters.Accept.PROMPT)),
                        predicateFactory.alternative("NOPR", "NOPROMPT")
                    )
                ), predicateFactory.optional("HIDE")
            ),
            predicateFactory.sequence(),
            "accept"
        );
    }
}
