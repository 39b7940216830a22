// Stand-in for the host platform's SQLTokenType: only the members this plug-in calls.
package org.jkiss.dbeaver.model.sql.parser.tokens;

public enum SQLTokenType {
    T_OTHER,
    T_TYPE
}
