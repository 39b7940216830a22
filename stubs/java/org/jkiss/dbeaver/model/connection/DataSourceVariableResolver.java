// Stand-in for the host platform's DataSourceVariableResolver: only the members this plug-in calls.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.runtime.IVariableResolver;

/**
 * Resolves the connection's host, port, server, database, user and url; other names give null.
 */
public class DataSourceVariableResolver implements IVariableResolver {

    private final DBPConnectionConfiguration configuration;

    /**
     * The container is the one the configuration belongs to; only the configuration is read.
     */
    public DataSourceVariableResolver(DBPDataSourceContainer dataSourceContainer, DBPConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String get(String name) {
        return switch (name) {
            case "host" -> configuration.getHostName();
            case "port" -> configuration.getHostPort();
            case "server" -> configuration.getServerName();
            case "database" -> configuration.getDatabaseName();
            case "user" -> configuration.getUserName();
            case "url" -> configuration.getUrl();
            default -> null;
        };
    }
}
