// Stand-in for the host platform's SQLParserActionKind: only the members this plug-in calls.
package org.jkiss.dbeaver.model.sql.parser;

public enum SQLParserActionKind {
    CAPTURE_COMMAND
}
