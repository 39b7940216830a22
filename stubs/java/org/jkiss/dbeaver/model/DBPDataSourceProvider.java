// Stand-in for the host platform's data source provider (reached through DBPDriver): only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Opens the data sources of its drivers.
 */
public interface DBPDataSourceProvider {

    /**
     * Opens a data source for the container, using its actual connection configuration.
     */
    DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;
}
