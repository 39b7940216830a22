// Stand-in for the host platform's DBPDataSource: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * An open connection to a database, made for a data source container.
 */
public interface DBPDataSource {

    DBPDataSourceContainer getContainer();

    /**
     * Closes the connection; the container calls it on disconnect.
     */
    default void shutdown(DBRProgressMonitor monitor) {
    }
}
