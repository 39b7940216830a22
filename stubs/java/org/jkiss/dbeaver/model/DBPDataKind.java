// Stand-in for the host platform's DBPDataKind: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Kind of a value, as the data types and attributes of this plug-in report it.
 */
public enum DBPDataKind {
    BOOLEAN,
    NUMERIC,
    STRING,
    DATETIME,
    BINARY,
    ARRAY,
    STRUCT,
    DOCUMENT,
    OBJECT,
    ROWID,
    ANY
}
