// Stand-in for the host platform's DBCLogicalOperator: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

public enum DBCLogicalOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER,
    LESS,
    IN,
    LIKE
}
