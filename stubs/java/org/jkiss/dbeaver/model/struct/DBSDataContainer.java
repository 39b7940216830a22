// Stand-in for the host platform's DBSDataContainer: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * An object whose data can be read (a table, a collection).
 */
public interface DBSDataContainer extends DBSObject {
}
