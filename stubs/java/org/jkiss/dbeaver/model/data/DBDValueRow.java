// Stand-in for the host platform's DBDValueRow: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * One shown row: its values, indexed by the columns' ordinal positions.
 */
public interface DBDValueRow {

    Object[] getValues();
}
