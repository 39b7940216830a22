/*
 * Extends the registry's data source descriptor with three additions: external parameter settings
 * that are copied, compared and serialized with it, an optional DPI mode that opens the connection
 * through a separate process, and a cache of non-user object filters. connect() first applies the
 * early-access connection limit and the brute-force lock check, then hands over to the base class.
 * Connect failures reach handleConnectError, which records them with the query manager when one is
 * available. In DPI mode, openDetachedConnection starts or reuses a process controller and builds
 * a copy of this descriptor that uses a generated DPI driver aimed at the controller's URI. It
 * passes the real driver class, JDBC URL and credentials as connection properties. A new
 * controller is created only after closeConnectionDetached has released the current one.
 */
package com.renritor.model.datasource;

import com.renritor.dpi.DPIHandler;
import com.renritor.dpi.DPIProcessController;
import com.renritor.dpi.DPIProvider;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.DBPDataSourceContainerPro;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.datasource.parameters.DBPParametersUtils;
import com.renritor.model.internal.ModelMessages;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.QMServiceProvider;
import com.renritor.model.security.SMConnectBruteForceValidator;
import com.renritor.model.security.SMControllerProvider;

import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWUtils;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public class DataSourceDescriptorPro extends DataSourceDescriptor implements DBPDataSourceContainerPro {
    private static final Log log = Log.getLog(DataSourceDescriptorPro.class);

    /**
     * Keyed by toMapKey(type name, object id), it holds the latest non-user filter set for that
     * key. getObjectFilter uses it to bring back an all-users filter hidden behind a disabled user
     * filter. An entry is removed when its filter is set to null, and the whole cache is emptied
     * by clearFilters.
     */
    private final Map<String, DBSObjectFilter> cachedAllUsersFilters = new HashMap<>();

    private DBPDatasourceExternalParameters externalParametersConfig;
    /**
     * Created lazily on the first detached open and reused by later ones until
     * closeConnectionDetached sets it to null; as a transient field, Java serialization skips it.
     */
    private transient DPIProcessController dpiController;
    /**
     * Persisted as dpi-enabled by DataSourceSerializerModernPro, copied by copyFrom and compared
     * in equalConfiguration.
     */
    private boolean dpiEnabled;

    public DataSourceDescriptorPro(
        @NotNull DBPDataSourceRegistry registry,
        @NotNull String id,
        @NotNull DBPDriver driver,
        @NotNull DBPConnectionConfiguration connectionInfo
    ) {
        super(registry, id, driver, connectionInfo);
    }

    public DataSourceDescriptorPro(
        @NotNull DBPDataSourceRegistry registry,
        @NotNull DBPDataSourceConfigurationStorage storage,
        @NotNull DBPDataSourceOrigin origin,
        @NotNull String id,
        @Nullable DBPDriver driver,
        @NotNull DBPConnectionConfiguration connectionInfo
    ) {
        super(registry, storage, origin, id, driver, connectionInfo);
    }

    public DataSourceDescriptorPro(
        @NotNull DBPDataSourceRegistry registry,
        @NotNull DBPDataSourceConfigurationStorage storage,
        @NotNull DBPDataSourceOrigin origin,
        @NotNull String id,
        @Nullable DBPDriver originalDriver,
        @Nullable DBPDriver substitutedDriver,
        @NotNull DBPConnectionConfiguration connectionInfo
    ) {
        super(registry, storage, origin, id, originalDriver, substitutedDriver, connectionInfo);
    }

    /**
     * Builds its own DBPDatasourceExternalParameters from the source's through the copy
     * constructor instead of holding the source's instance.
     */
    public DataSourceDescriptorPro(@NotNull DataSourceDescriptor descriptor, @NotNull DBPDataSourceRegistry registry) {
        super(descriptor, registry);
        if (descriptor instanceof DataSourceDescriptorPro dsp && dsp.externalParametersConfig != null) {
            this.externalParametersConfig = new DBPDatasourceExternalParameters(dsp.externalParametersConfig);
        }
    }

    /**
     * Same as the two-argument copy constructor, with setDefaultStorage passed to the base;
     * createCopy calls it with true.
     */
    public DataSourceDescriptorPro(
        @NotNull DataSourceDescriptor descriptor,
        @NotNull DBPDataSourceRegistry registry,
        boolean setDefaultStorage
    ) {
        super(descriptor, registry, setDefaultStorage);
        if (descriptor instanceof DataSourceDescriptorPro dsp && dsp.externalParametersConfig != null) {
            this.externalParametersConfig = new DBPDatasourceExternalParameters(dsp.externalParametersConfig);
        }
    }
    @Override
    public boolean equalConfiguration(DataSourceDescriptor other) {
        return super.equalConfiguration(other) &&
            other instanceof DataSourceDescriptorPro dsp && dpiEnabled == dsp.dpiEnabled &&
            CommonUtils.equalObjects(externalParametersConfig, dsp.externalParametersConfig);
    }

    @Override
    @Nullable
    public DBPDatasourceExternalParameters getExternalParametersConfig() {
        return externalParametersConfig;
    }

    public void setExternalParametersConfig(@Nullable DBPDatasourceExternalParameters externalParametersConfig) {
        this.externalParametersConfig = externalParametersConfig;
    }

    @Override
    public boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException {
        // Only non-hidden data sources are counted. With 4 visible ones the count is above 3 and
        // connect throws, while with 3 it proceeds, so a project at the creation limit can still
        // connect all of them.
        if (DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationEAP eap && eap.isEarlyAccessProgram()) {
            long connectionCount = getRegistry().getDataSources().stream().filter(Predicate.not(DBPDataSourceContainer::isHidden)).count();

            if (connectionCount > 3) {
                throw new DBException(MessageFormat.format(ModelMessages.eap_connection_limit_exceeded_connect_message, 3));
            }
        }
        // Validate auth attempt limits
        validateConnectErrorAttempts();

        return super.connect(monitor, initialize, reflect);
    }

    @Override
    protected void handleConnectError(Throwable ex) {
        super.handleConnectError(ex);
        if (ex instanceof DBCException connectException) {
            // Save connect error
            DBPDataSource dataSource = connectException.getDataSource();
            if (dataSource == null) {
                // We may not even have data source instance if connection failed
                return;
            }
            if (!(getProject().getWorkspace() instanceof QMServiceProvider qsp)) {
                // QM is not available
                return;
            }
            QMService qmService = qsp.getActiveQueryManagerService();
            String qmSid = qsp.getQueryManagerSessionId();
            if (qmService == null || qmSid == null) {
                // No QM available
                return;
            }
            // The record holds the container, the error type name from
            // DBExecUtils.discoverErrorType and the message of the root cause.
            QMMDataSourceConnectErrorInfo connectErrorInfo = new QMMDataSourceConnectErrorInfo(
                dataSource.getContainer(),
                DBExecUtils.discoverErrorType(dataSource, connectException).name(),
                CommonUtils.getRootCause(connectException).getMessage()
            );

            // A failure to save is only logged, so the connect error handling already done is not
            // replaced by a query manager error.
            try {
                qmService.saveDataSourceConnectError(qmSid, connectErrorInfo);
            } catch (DBException e) {
                log.error("Error saving data source connect error", e);
            }
        }
    }

    /**
     * Skips the check when the workspace has no security controller or when its controller is not
     * an SMConnectBruteForceValidator. Otherwise it throws once the validator rejects the current
     * user for this project id and data source id.
     */
    private void validateConnectErrorAttempts() throws DBException {
        if (!(getProject().getWorkspace() instanceof SMControllerProvider smp)) {
            return;
        }
        SMController smController = smp.getSecurityController();
        if (!(smController instanceof SMConnectBruteForceValidator validator)) {
            return;
        }
        if (!validator.validateCurrentUserDataSourceConnectErrorAttempts(getProjectId(), getId())) {
            throw new DBException(ModelMessages.connection_brute_force_locked_message);
        }
    }

    protected void patchConnectionProperties(
        DBRProgressMonitor monitor,
        @NotNull DBPConnectionConfiguration resolvedConnectionInfo
    ) throws DBException {
        // Delegates to DBPParametersUtils, passing this descriptor along with the resolved
        // connection info to be patched.
        DBPParametersUtils.patchDataSourceConfiguration(monitor, this, resolvedConnectionInfo);
    }

    @Override
    public void copyFrom(@NotNull DataSourceDescriptor source) {
        super.copyFrom(source);

        if (source instanceof DataSourceDescriptorPro dp) {
            this.dpiEnabled = dp.dpiEnabled;
            this.externalParametersConfig = dp.externalParametersConfig == null ? null : new DBPDatasourceExternalParameters(dp.externalParametersConfig);
        }
    }

    /**
     * Copies into forRegistry with default storage, then replaces the id taken from this
     * descriptor with one from generateNewId. openDetachedConnection uses the result as the
     * descriptor that actually connects through DPI.
     */
    public DBPDataSourceContainer createCopy(DBPDataSourceRegistry forRegistry) {
        DataSourceDescriptorPro copy = new DataSourceDescriptorPro(this, forRegistry, true);
        copy.setId(DataSourceDescriptor.generateNewId(copy.getDriver()));
        return copy;
    }

    public boolean isDetachedProcessEnabled() {
        return dpiEnabled;
    }

    public void setDetachedProcessEnabled(boolean enabled) {
        this.dpiEnabled = enabled;
    }

    /**
     * Opens a DPI data source only when DPI is enabled and dpi is false. Otherwise it returns
     * null, meaning nothing was opened here.
     */
    protected DBPDataSource openConnectionDetached(DBRProgressMonitor monitor, boolean dpi) throws DBException {
        if (isDetachedProcessEnabled() && !dpi) {
            return openDetachedConnection(monitor);
        } else {
            return null;
        }
    }

    private DBPDataSource openDetachedConnection(DBRProgressMonitor monitor) throws DBException {
        try {
            // Reuses a running controller. Only the first call, or the first call after
            // closeConnectionDetached, asks the DPIProvider adapter to start one.
            if (dpiController == null) {
                DPIProvider provider = GeneralUtils.adapt(this, DPIProvider.class);
                if (provider == null) {
                    throw new DBException("DPI provider not available");
                }
                dpiController = provider.detachDatabaseProcess(monitor, this);
            }
            DPIHandler dpiHandler = dpiController.getHandler();
            if (dpiHandler == null) {
                throw new DBException("Null DPI handler returned");
            }
            log.debug("DPI info:\n" + dpiHandler.info());

            // Override driver
            if (!(getDriver() instanceof DriverDescriptor sourceDriver)) {
                throw new DBException("DPI connection requires driver descriptor");
            }
            // Called before getActualConnectionConfiguration is copied, so whatever it resolves is
            // included in sourceConnectionConfiguration.
            resolveSecretsIfNeeded();
            DBPConnectionConfiguration sourceConnectionConfiguration = new DBPConnectionConfiguration(getActualConnectionConfiguration());
            DBWHandlerConfiguration tunnelConfiguration = DBWUtils.getTunnelConfiguration(sourceConnectionConfiguration);
            // With a tunnel configured, initTunnelHandler returns the configuration to use in
            // place of the source one, and a null result is treated as missing SSH credentials.
            if (tunnelConfiguration != null) {
                tunnelConfiguration.setDataSource(this);
                sourceConnectionConfiguration = initTunnelHandler(monitor, tunnelConfiguration, sourceConnectionConfiguration);
                if (sourceConnectionConfiguration == null) {
                    throw new DBException("SSH tunnel credentials were not provided");
                }
            }

            DriverDescriptor dpiDriver = DPIUtils.createDpiDriver(sourceDriver);
            // The copy gets a new id and the DPI driver, but the URL built below ends with this
            // descriptor's id, not the copy's.
            DataSourceDescriptorPro newDS = (DataSourceDescriptorPro) createCopy(getRegistry());
            newDS.setDriver(dpiDriver);
            URI dpiServerURI = dpiController.getConnectionURI();
            DBPConnectionConfiguration dpiConnectionConfiguration = new DBPConnectionConfiguration(newDS.getConnectionConfiguration());
            dpiConnectionConfiguration.setHostName(dpiServerURI.getHost());
            dpiConnectionConfiguration.setHostPort(String.valueOf(dpiServerURI.getPort()));
            dpiConnectionConfiguration.setUrl(DPIUtils.DPI_DRIVER_URL_PREFIX + dpiServerURI.getHost() + ":" + dpiServerURI.getPort() +
                ":" + DPIUtils.DPI_ID + ":" + getId());
            configureDpiConnectionProperties(
                sourceDriver,
                sourceConnectionConfiguration,
                dpiConnectionConfiguration
            );
            newDS.setConnectionInfo(dpiConnectionConfiguration);
            // Opens the copy, not this descriptor, so the returned data source belongs to newDS.
            newDS.openDataSource(monitor, true);
            DBPDataSource newDataSource = newDS.getDataSource();
            if (newDataSource == null) {
                throw new DBException("Detached data source is not available after open");
            }
            log.debug("Opened data source: " + newDataSource);
            return newDataSource;
        } catch (Exception e) {
            closeConnectionDetached();
            throw new DBException("Error opening DPI connection: " + e.getMessage(), e);
        }
    }

    protected boolean closeConnectionDetached() {
        // Returns true only when a controller was open and has now been closed. The tunnel handler
        // is closed in both cases, with a VoidProgressMonitor because no monitor is passed in.
        boolean result = false;
        if (dpiController != null) {
            dpiController.close();
            dpiController = null;
            result = true;
        }
        closeTunnelHandler(new VoidProgressMonitor());

        return result;
    }

    /**
     * Fills the DPI configuration's properties with what the DPI process needs to reach the real
     * database: the source driver class, the source JDBC URL built from
     * sourceConnectionConfiguration, and the user and password. Existing properties keep their
     * order, and these keys overwrite any entries with the same names.
     */
    private void configureDpiConnectionProperties(
        DriverDescriptor sourceDriver,
        DBPConnectionConfiguration sourceConnectionConfiguration,
        DBPConnectionConfiguration dpiConnectionConfiguration) throws DBException {
        String sourceDriverClassName = sourceDriver.getDriverClassName();
        if (CommonUtils.isEmpty(sourceDriverClassName)) {
            throw new DBException("DPI connection requires source driver class");
        }
        resolveSecretsIfNeeded();
        String sourceConnectionURL = sourceDriver.getConnectionURL(sourceConnectionConfiguration);
        if (CommonUtils.isEmpty(sourceConnectionURL)) {
            throw new DBException("DPI connection requires source JDBC URL");
        }

        // Credentials are filled into a separate configuration object, so the auth model does not
        // write into sourceConnectionConfiguration.
        DBPConnectionConfiguration authConnectionConfiguration = new DBPConnectionConfiguration(sourceConnectionConfiguration);
        // Let the auth model fill in the credentials before they are passed to DPI
        provideDpiConnectionCredentials(authConnectionConfiguration.getAuthModel(), authConnectionConfiguration);

        Map<String, String> properties = new LinkedHashMap<>(dpiConnectionConfiguration.getProperties());
        properties.put("dpi.source.driverClass", sourceDriverClassName);
        properties.put("proxy.source.url", sourceConnectionURL);

        if (CommonUtils.isNotEmpty(authConnectionConfiguration.getUserName())) {
            properties.put("user", authConnectionConfiguration.getUserName());
        }
        String userPassword = authConnectionConfiguration.getUserPassword();
        // Because && binds tighter than ||, the password is sent when it is non-empty, or as an
        // empty string when the driver allows empty passwords and a user name is set. For example,
        // user scott with a null password and empty passwords allowed sends password ""; with no
        // user and no password, neither key is sent.
        if (CommonUtils.isNotEmpty(userPassword) ||
            sourceDriver.isAllowsEmptyPassword() && CommonUtils.isNotEmpty(authConnectionConfiguration.getUserName())) {
            properties.put("password", CommonUtils.notEmpty(userPassword));
        }

        dpiConnectionConfiguration.setProperties(properties);
    }

    /**
     * The type parameter T ties the credentials loaded by the model to the ones handed back to it,
     * so any DBAAuthModel works without casts.
     */
    private <T extends DBAAuthCredentials> void provideDpiConnectionCredentials(
        DBAAuthModel<T> authModel,
        DBPConnectionConfiguration connectionConfiguration
    ) {
        T credentials = authModel.loadCredentials(this, connectionConfiguration);
        authModel.provideCredentials(this, connectionConfiguration, credentials);
    }

    /**
     * For driver support all users filters
     * It need if user disable filter for all users and enable/remove filter for current user
     * In this case getObjectFilter(Class<?> type, @Nullable DBSObject parentObject, boolean firstMatch) where firstMatch == true return one user filter
     * But the previously disabled filter for all user was overridden by new one
     * If we get also previously filter and it is disabled we actual for all user filter will be updated from it.
     */
    @Override
    @Nullable
    public DBSObjectFilter getObjectFilter(Class<?> type, @Nullable DBSObject parentObject, boolean firstMatch) {
        final DBSObjectFilter dataSourceFilter = super.getObjectFilter(type, parentObject, firstMatch);

        if (firstMatch) {
            return dataSourceFilter;
        }

        // A separate first-match lookup shows whether the top filter is a disabled user filter,
        // which is the case where an all-users filter may be hidden.
        final DBSObjectFilter allUserDataSourceFilter = super.getObjectFilter(type, parentObject, true);

        if (allUserDataSourceFilter != null && allUserDataSourceFilter.isUserFilter() && !allUserDataSourceFilter.isEnabled()) {
            final DBSObjectFilter cachedAllUsersFilter = getCachedAllUsersFilter(type, parentObject);

            // A cached non-user filter wins when one exists. If none is cached but the regular
            // lookup returned a user filter, the null cache value is returned. Only a non-user or
            // null lookup result is passed through unchanged.
            return cachedAllUsersFilter != null || dataSourceFilter != null && dataSourceFilter.isUserFilter()
                ? cachedAllUsersFilter
                : dataSourceFilter;
        }

        return dataSourceFilter;
    }


    /**
     * Reads with the same key that toMapKey builds when a filter is set; returns null when no
     * non-user filter is stored for that type and parent.
     */
    public DBSObjectFilter getCachedAllUsersFilter(Class<?> type, @Nullable DBSObject parentObject) {
        return cachedAllUsersFilters.get(toMapKey(type.getName(), toObjectID(parentObject)));
    }

    @Override
    protected void clearFilters() {
        // The cache is emptied along with the base filters, so no all-users filter outlives them.
        super.clearFilters();
        cachedAllUsersFilters.clear();
    }

    @Override
    public void setObjectFilter(Class<?> type, DBSObject parentObject, DBSObjectFilter filter) {
        // Both setObjectFilter overloads update the base class first and then mirror the change
        // into the cache.
        super.setObjectFilter(type, parentObject, filter);
        updateCachedAllUsersFilter(type.getName(),toObjectID(parentObject), filter);
    }

    @Override
    protected void setObjectFilter(String typeName, String objectID, DBSObjectFilter filter) {
        super.setObjectFilter(typeName, objectID, filter);
        updateCachedAllUsersFilter(typeName, objectID, filter);
    }

    /**
     * A null filter removes the entry and a non-user filter replaces it. A user filter leaves any
     * cached all-users filter in place, which is what lets getObjectFilter return it later.
     */
    private void updateCachedAllUsersFilter(String typeName, String objectID, DBSObjectFilter filter) {
        String key = toMapKey(typeName, objectID);
        if (filter == null) {
            cachedAllUsersFilters.remove(key);
        } else if (!filter.isUserFilter()) {
            cachedAllUsersFilters.put(key, filter);
        }
    }

    private String toMapKey(String typeName, String objectID) {
        // A null object id becomes an empty string; for example, type x.Table with no parent gives
        // x.Table_.
        return typeName + "_" + Objects.requireNonNullElse(objectID, "");
    }
}
