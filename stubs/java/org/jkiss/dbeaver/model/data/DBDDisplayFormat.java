// Stand-in for the host platform's DBDDisplayFormat: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * How a value is shown: UI for the grid, EDIT for an editor, NATIVE for the database's own text.
 */
public enum DBDDisplayFormat {
    UI,
    EDIT,
    NATIVE
}
