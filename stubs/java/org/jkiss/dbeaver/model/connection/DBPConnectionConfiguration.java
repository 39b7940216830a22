// Stand-in for the host platform's DBPConnectionConfiguration: only the members this plug-in calls.
package org.jkiss.dbeaver.model.connection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.impl.auth.DatabaseNativeAuthModel;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;

/**
 * How to connect: host, port, server, database, URL, credentials, driver properties, auth
 * properties and network handlers.
 */
public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String serverName;
    private String databaseName;
    private String url;
    private String userName;
    private String userPassword;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, String> authProperties = new LinkedHashMap<>();
    /**
     * This stub fixes every configuration to the native model and has no setter for it. The
     * platform's configuration instead stores an auth model id that can be changed, and
     * getAuthModel looks the model up from that id.
     */
    private final DBAAuthModel<?> authModel = DatabaseNativeAuthModel.INSTANCE;
    private final List<DBWHandlerConfiguration> handlers = new ArrayList<>();

    public DBPConnectionConfiguration() {
    }

    /**
     * A copy; the handler configurations themselves are shared.
     */
    public DBPConnectionConfiguration(DBPConnectionConfiguration source) {
        this.hostName = source.hostName;
        this.hostPort = source.hostPort;
        this.serverName = source.serverName;
        this.databaseName = source.databaseName;
        this.url = source.url;
        this.userName = source.userName;
        this.userPassword = source.userPassword;
        this.properties.putAll(source.properties);
        this.authProperties.putAll(source.authProperties);
        // The platform's copy constructor creates a new copy of each handler configuration, so
        // editing a handler in the copy leaves the source's handler unchanged there. In this stub,
        // both lists hold the same handler objects.
        this.handlers.addAll(source.handlers);
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * The driver properties, in the order they were set.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties.clear();
        this.properties.putAll(properties);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public void setAuthProperty(String name, String value) {
        authProperties.put(name, value);
    }

    /**
     * The native model: the credentials are this configuration's user name and password.
     */
    public DBAAuthModel<?> getAuthModel() {
        return authModel;
    }

    public List<DBWHandlerConfiguration> getHandlers() {
        return handlers;
    }

    /**
     * The handler configuration with that id, or null.
     */
    public DBWHandlerConfiguration getHandler(String id) {
        for (DBWHandlerConfiguration handler : handlers) {
            if (id.equals(handler.getId())) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Adds the handler configuration, replacing one with the same id.
     */
    public void updateHandler(DBWHandlerConfiguration handler) {
        handlers.removeIf(h -> h.getId().equals(handler.getId()));
        handlers.add(handler);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DBPConnectionConfiguration other &&
            Objects.equals(hostName, other.hostName) &&
            Objects.equals(hostPort, other.hostPort) &&
            Objects.equals(serverName, other.serverName) &&
            Objects.equals(databaseName, other.databaseName) &&
            Objects.equals(url, other.url) &&
            Objects.equals(userName, other.userName) &&
            Objects.equals(userPassword, other.userPassword) &&
            properties.equals(other.properties) &&
            authProperties.equals(other.authProperties) &&
            handlers.equals(other.handlers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostName, hostPort, serverName, databaseName, url, userName);
    }
}
