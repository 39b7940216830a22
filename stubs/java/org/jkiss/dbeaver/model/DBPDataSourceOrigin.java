// Stand-in for the host platform's DBPDataSourceOrigin: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Where a data source comes from.
 */
public interface DBPDataSourceOrigin {

    /**
     * Data sources that the project keeps itself.
     */
    DBPDataSourceOrigin LOCAL = new DBPDataSourceOrigin() { };
}
