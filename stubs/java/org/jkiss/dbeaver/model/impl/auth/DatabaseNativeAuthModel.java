// Stand-in for the host platform's native database auth model: user name and password of the configuration.
package org.jkiss.dbeaver.model.impl.auth;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * The default auth model: the credentials are the user name and password of the configuration.
 */
public class DatabaseNativeAuthModel implements DBAAuthModel<DatabaseNativeAuthModel.Credentials> {

    public static final DatabaseNativeAuthModel INSTANCE = new DatabaseNativeAuthModel();

    public record Credentials(String userName, String userPassword) implements DBAAuthCredentials {
    }

    @Override
    public Credentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        return new Credentials(configuration.getUserName(), configuration.getUserPassword());
    }

    @Override
    public void provideCredentials(
        DBPDataSourceContainer dataSource,
        DBPConnectionConfiguration configuration,
        Credentials credentials
    ) {
        configuration.setUserName(credentials.userName());
        configuration.setUserPassword(credentials.userPassword());
    }
}
