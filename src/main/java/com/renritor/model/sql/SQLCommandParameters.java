/*
 * Holds the string keys under which a parsed ACCEPT command's captured parts are stored, all
 * sharing one prefix, together with the value types an ACCEPT may name.
 */
package com.renritor.model.sql;

public class SQLCommandParameters {

    private static final String PARAMETER_KEY_PREFIX = "com.renritor.ui.editors.sql.commands.CommandParameters.";

    public interface Accept {
        String VARIABLE = PARAMETER_KEY_PREFIX + "Accept.variable";
        String TYPE = PARAMETER_KEY_PREFIX + "Accept.type";
        String FORMAT = PARAMETER_KEY_PREFIX + "Accept.format";
        String DEFAULT = PARAMETER_KEY_PREFIX + "Accept.default";
        String PROMPT = PARAMETER_KEY_PREFIX + "Accept.prompt";

        /**
         * NUM and NUMBER both map to the predefined type name NUMBER, so the short keyword
         * resolves to the same type as the full one.
         */
        enum ValueType {
            NUM ("NUMBER"),
            NUMBER ("NUMBER"),
            CHAR ("CHAR"),
            DATE("DATE"),
            BINARY_FLOAT("BINARY_FLOAT"),
            BINARY_DOUBLE("BINARY_DOUBLE"),
            ;

            public final String predefinedTypeName;

            ValueType(String predefinedTypeName) {
                this.predefinedTypeName = predefinedTypeName;
            }
        }
    }
}
