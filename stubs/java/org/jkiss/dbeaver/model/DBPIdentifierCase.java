// Stand-in for the host platform's DBPIdentifierCase: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * The case a database keeps unquoted identifiers in.
 */
public enum DBPIdentifierCase {
    UPPER,
    MIXED
}
