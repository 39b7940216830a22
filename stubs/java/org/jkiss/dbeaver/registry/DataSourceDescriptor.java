// Stand-in for the host platform's DataSourceDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWTunnel;
import org.jkiss.dbeaver.model.net.DBWUtils;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.net.GlobalProxySelector;
import org.jkiss.utils.CommonUtils;

/**
 * A data source of a registry: id, name, driver, connection configuration, hidden flag, object
 * filters, and its data source while connected.
 */
public class DataSourceDescriptor implements DBPDataSourceContainer {

    private static final Log log = Log.getLog(DataSourceDescriptor.class);

    private final DBPDataSourceRegistry registry;
    private final DBPDataSourceConfigurationStorage storage;
    private final DBPDataSourceOrigin origin;
    private String id;
    private String name;
    private DBPDriver driver;
    private DBPConnectionConfiguration connectionInfo;
    private volatile DBPConnectionConfiguration resolvedConnectionInfo;
    private boolean hidden;
    private boolean secretsResolved;
    /**
     * Filters by object type name, then by parent object id; the null parent id holds the type's
     * default filter.
     */
    private final Map<String, Map<String, DBSObjectFilter>> filters = new LinkedHashMap<>();
    private volatile DBPDataSource dataSource;
    private volatile DBWTunnel tunnel;

    public DataSourceDescriptor(
        DBPDataSourceRegistry registry,
        String id,
        DBPDriver driver,
        DBPConnectionConfiguration connectionInfo
    ) {
        this(registry, registry.getDefaultStorage(), DBPDataSourceOrigin.LOCAL, id, driver, connectionInfo);
    }

    public DataSourceDescriptor(
        DBPDataSourceRegistry registry,
        DBPDataSourceConfigurationStorage storage,
        DBPDataSourceOrigin origin,
        String id,
        DBPDriver driver,
        DBPConnectionConfiguration connectionInfo
    ) {
        this(registry, storage, origin, id, driver, null, connectionInfo);
    }

    /**
     * The substituted driver, when given, is the one used.
     */
    public DataSourceDescriptor(
        DBPDataSourceRegistry registry,
        DBPDataSourceConfigurationStorage storage,
        DBPDataSourceOrigin origin,
        String id,
        DBPDriver originalDriver,
        DBPDriver substitutedDriver,
        DBPConnectionConfiguration connectionInfo
    ) {
        this.registry = registry;
        this.storage = storage;
        this.origin = origin;
        this.id = id;
        this.name = id;
        this.driver = substitutedDriver != null ? substitutedDriver : originalDriver;
        this.connectionInfo = connectionInfo;
    }

    /**
     * A copy of the source (same id) in the given registry, kept in the registry's default storage.
     */
    public DataSourceDescriptor(DataSourceDescriptor source, DBPDataSourceRegistry registry) {
        this(source, registry, true);
    }

    public DataSourceDescriptor(DataSourceDescriptor source, DBPDataSourceRegistry registry, boolean setDefaultStorage) {
        this.registry = registry;
        this.storage = setDefaultStorage ? registry.getDefaultStorage() : source.storage;
        this.origin = source.origin;
        this.id = source.id;
        copyFrom(source);
    }

    /**
     * A new id for a data source of the driver.
     */
    public static String generateNewId(DBPDriver driver) {
        return (driver == null ? "datasource" : driver.getId()) + "-" + UUID.randomUUID();
    }

    /**
     * Takes the source's name, hidden flag, driver, a copy of its connection configuration and its
     * filters; not its id.
     */
    public void copyFrom(DataSourceDescriptor source) {
        this.name = source.name;
        this.hidden = source.hidden;
        this.driver = source.driver;
        this.connectionInfo = new DBPConnectionConfiguration(source.connectionInfo);
        this.filters.clear();
        source.filters.forEach((typeName, typeFilters) -> this.filters.put(typeName, new LinkedHashMap<>(typeFilters)));
    }

    public boolean equalConfiguration(DataSourceDescriptor other) {
        return other != null &&
            CommonUtils.equalObjects(name, other.name) &&
            hidden == other.hidden &&
            driver == other.driver &&
            CommonUtils.equalObjects(connectionInfo, other.connectionInfo) &&
            filters.equals(other.filters);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }

    public void setDriver(DBPDriver driver) {
        this.driver = driver;
    }

    @Override
    public DBPDataSourceRegistry getRegistry() {
        return registry;
    }

    @Override
    public DBPProject getProject() {
        return registry.getProject();
    }

    public String getProjectId() {
        return getProject().getId();
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionInfo;
    }

    public void setConnectionInfo(DBPConnectionConfiguration connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        DBPConnectionConfiguration resolved = resolvedConnectionInfo;
        return resolved != null ? resolved : connectionInfo;
    }

    /**
     * The platform's preference store: this stand-in keeps no preferences per data source.
     */
    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Resolves a copy of the connection configuration (secrets, then
     * {@link #patchConnectionProperties}), then opens the connection through a detached process
     * when {@link #openConnectionDetached} gives one, else the driver's data source, through the
     * configuration's tunnel when it has one. While it opens, the proxy selector knows this data
     * source connects to its host. A failure closes the tunnel, goes to
     * {@link #handleConnectError} and is thrown again. False when already connected.
     */
    public boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException {
        if (dataSource != null) {
            return false;
        }
        String connectingHost = null;
        try {
            resolveSecretsIfNeeded();
            DBPConnectionConfiguration resolved = new DBPConnectionConfiguration(connectionInfo);
            patchConnectionProperties(monitor, resolved);
            resolvedConnectionInfo = resolved;
            if (CommonUtils.isNotEmpty(resolved.getHostName())) {
                connectingHost = resolved.getHostName();
                GlobalProxySelector.registerConnectingDataSource(connectingHost, this);
            }

            DBPDataSource detachedDataSource = openConnectionDetached(monitor, false);
            if (detachedDataSource != null) {
                dataSource = detachedDataSource;
            } else {
                DBWHandlerConfiguration tunnelConfiguration = DBWUtils.getTunnelConfiguration(resolved);
                if (tunnelConfiguration != null) {
                    resolvedConnectionInfo = initTunnelHandler(monitor, tunnelConfiguration, resolved);
                }
                openDataSource(monitor, initialize);
            }
            return true;
        } catch (DBException | RuntimeException e) {
            resolvedConnectionInfo = null;
            closeTunnelHandler(monitor);
            handleConnectError(e);
            throw e;
        } finally {
            if (connectingHost != null) {
                GlobalProxySelector.unregisterConnectingDataSource(connectingHost);
            }
        }
    }

    /**
     * Closes the data source, the tunnel and the detached connection; false when neither the data
     * source nor a detached connection was open.
     */
    public boolean disconnect(DBRProgressMonitor monitor) {
        DBPDataSource openDataSource = dataSource;
        dataSource = null;
        resolvedConnectionInfo = null;
        if (openDataSource != null) {
            openDataSource.shutdown(monitor);
        }
        closeTunnelHandler(monitor);
        boolean detachedClosed = closeConnectionDetached();
        return openDataSource != null || detachedClosed;
    }

    /**
     * Opens the driver's data source with the actual connection configuration.
     */
    public void openDataSource(DBRProgressMonitor monitor, boolean initialize) throws DBException {
        if (driver == null) {
            throw new DBException("Data source '" + name + "' has no driver");
        }
        dataSource = driver.getDataSourceProvider().openDataSource(monitor, this);
    }

    protected void handleConnectError(Throwable ex) {
        log.debug("Error connecting to '" + name + "'", ex);
    }

    /**
     * A hook for changing the resolved configuration before connecting; this one changes nothing.
     */
    protected void patchConnectionProperties(
        DBRProgressMonitor monitor,
        DBPConnectionConfiguration resolvedConnectionInfo
    ) throws DBException {
    }

    /**
     * A hook for opening the connection through a detached process; null (this one) means no.
     */
    protected DBPDataSource openConnectionDetached(DBRProgressMonitor monitor, boolean dpi) throws DBException {
        return null;
    }

    /**
     * A hook for closing a detached connection; says whether one was open.
     */
    protected boolean closeConnectionDetached() {
        return false;
    }

    /**
     * Reads the saved password from the global secret controller once, when the configuration has
     * none.
     */
    public void resolveSecretsIfNeeded() throws DBException {
        if (secretsResolved) {
            return;
        }
        secretsResolved = true;
        if (CommonUtils.isNotEmpty(connectionInfo.getUserPassword())) {
            return;
        }
        DBSSecretController secretController = DBSSecretController.getGlobalSecretControllerOrNull();
        if (secretController != null) {
            String password = secretController.getPrivateSecretValue(getPasswordSecretId());
            if (password != null) {
                connectionInfo.setUserPassword(password);
            }
        }
    }

    /**
     * The id of the secret that keeps this data source's password.
     */
    String getPasswordSecretId() {
        return "datasources/" + getProjectId() + "/" + id + "/password";
    }

    /**
     * Creates the tunnel of the configuration, opens it for the connection configuration and keeps
     * it until {@link #closeTunnelHandler}; returns the configuration moved to the tunnel.
     */
    public DBPConnectionConfiguration initTunnelHandler(
        DBRProgressMonitor monitor,
        DBWHandlerConfiguration tunnelConfiguration,
        DBPConnectionConfiguration connectionInfo
    ) throws DBException {
        if (!(tunnelConfiguration.createHandler() instanceof DBWTunnel newTunnel)) {
            throw new DBException("Network handler '" + tunnelConfiguration.getId() + "' is not a tunnel");
        }
        try {
            DBPConnectionConfiguration tunnelConnectionInfo = newTunnel.initializeHandler(monitor, tunnelConfiguration, connectionInfo);
            tunnel = newTunnel;
            return tunnelConnectionInfo;
        } catch (IOException e) {
            throw new DBException("Error opening tunnel '" + tunnelConfiguration.getId() + "': " + e.getMessage(), e);
        }
    }

    /**
     * Closes the tunnel opened by {@link #initTunnelHandler}, if any.
     */
    public void closeTunnelHandler(DBRProgressMonitor monitor) {
        DBWTunnel openTunnel = tunnel;
        tunnel = null;
        if (openTunnel != null) {
            try {
                openTunnel.closeTunnel(monitor);
            } catch (DBException | IOException e) {
                log.debug("Error closing tunnel", e);
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // Object filters

    /**
     * The filter for the parent object's children of the type, else the type's default filter.
     * With firstMatch the first filter found is returned even when disabled; otherwise disabled
     * filters are passed over.
     */
    public DBSObjectFilter getObjectFilter(Class<?> type, DBSObject parentObject, boolean firstMatch) {
        Map<String, DBSObjectFilter> typeFilters = filters.get(type.getName());
        if (typeFilters == null) {
            return null;
        }
        List<DBSObjectFilter> candidates = new ArrayList<>(2);
        if (parentObject != null) {
            candidates.add(typeFilters.get(toObjectID(parentObject)));
        }
        candidates.add(typeFilters.get(null));
        for (DBSObjectFilter filter : candidates) {
            if (filter != null && (firstMatch || filter.isEnabled())) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Sets the filter for the parent object's children of the type (the type's default filter
     * for a null parent); a null filter removes it.
     */
    public void setObjectFilter(Class<?> type, DBSObject parentObject, DBSObjectFilter filter) {
        setObjectFilter(type.getName(), toObjectID(parentObject), filter);
    }

    protected void setObjectFilter(String typeName, String objectID, DBSObjectFilter filter) {
        if (filter == null) {
            Map<String, DBSObjectFilter> typeFilters = filters.get(typeName);
            if (typeFilters != null) {
                typeFilters.remove(objectID);
                if (typeFilters.isEmpty()) {
                    filters.remove(typeName);
                }
            }
        } else {
            filters.computeIfAbsent(typeName, t -> new LinkedHashMap<>()).put(objectID, filter);
        }
    }

    protected void clearFilters() {
        filters.clear();
    }

    /**
     * The id filters are kept under for a parent object; null for no parent.
     */
    protected static String toObjectID(DBSObject object) {
        return object == null ? null : DBUtils.getObjectFullId(object);
    }

    @Override
    public String toString() {
        return name + " [" + id + "]";
    }
}
