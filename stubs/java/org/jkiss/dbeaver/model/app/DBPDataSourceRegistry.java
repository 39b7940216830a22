// Stand-in for the host platform's DBPDataSourceRegistry: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * The data sources of a project.
 */
public interface DBPDataSourceRegistry {

    DBPProject getProject();

    List<? extends DBPDataSourceContainer> getDataSources();

    DBPDataSourceContainer getDataSource(String id);

    /**
     * A new data source with a new id; it is not added yet.
     */
    DBPDataSourceContainer createDataSource(DBPDriver driver, DBPConnectionConfiguration connConfig);

    void addDataSource(DBPDataSourceContainer dataSource) throws DBException;

    /**
     * Where this registry keeps the configuration of its data sources.
     */
    DBPDataSourceConfigurationStorage getDefaultStorage();

    /**
     * Writes all data sources to the registry's storage.
     */
    void saveDataSources() throws DBException;

    /**
     * Replaces the data sources by those read from the registry's storage.
     */
    void loadDataSources() throws DBException;
}
