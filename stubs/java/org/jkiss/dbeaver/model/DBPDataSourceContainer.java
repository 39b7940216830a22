// Stand-in for the host platform's DBPDataSourceContainer: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.secret.DBSSecretObject;

/**
 * A configured connection of a project: its driver, connection configuration and, once connected,
 * its data source.
 */
public interface DBPDataSourceContainer extends DBSSecretObject {

    String getId();

    String getName();

    DBPDriver getDriver();

    DBPProject getProject();

    DBPDataSourceRegistry getRegistry();

    boolean isHidden();

    DBPConnectionConfiguration getConnectionConfiguration();

    /**
     * The resolved configuration while connected, else the configured one.
     */
    DBPConnectionConfiguration getActualConnectionConfiguration();

    DBPPreferenceStore getPreferenceStore();

    DBPDataSource getDataSource();
}
