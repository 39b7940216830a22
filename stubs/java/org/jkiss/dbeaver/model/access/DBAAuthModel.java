// Stand-in for the host platform's DBAAuthModel: only the members this plug-in calls.
package org.jkiss.dbeaver.model.access;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * How a connection authenticates: loads the credentials of a configuration and puts them into the
 * configuration that is used to connect.
 */
public interface DBAAuthModel<CREDENTIALS extends DBAAuthCredentials> {

    CREDENTIALS loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration);

    void provideCredentials(
        DBPDataSourceContainer dataSource,
        DBPConnectionConfiguration configuration,
        CREDENTIALS credentials);
}
