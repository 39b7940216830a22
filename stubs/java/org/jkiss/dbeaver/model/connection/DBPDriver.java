// Stand-in for the host platform's DBPDriver: only the members this plug-in calls.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;

/**
 * A database driver: it builds connection URLs and its provider opens its data sources.
 */
public interface DBPDriver {

    String getId();

    /**
     * The URL to connect with for the configuration.
     */
    String getConnectionURL(DBPConnectionConfiguration configuration) throws DBException;

    DBPDataSourceProvider getDataSourceProvider();
}
