/*
 * Applies datasource parameters fetched from an external secret provider to a connection
 * configuration. patchDataSourceConfiguration checks the datasource's external parameters and the
 * workspace setting, then gets the provider bound to the configuration id from the registry and
 * reads raw parameters. It renames their keys with remapParametersByRules and hands the result to
 * processExternalProperties, which writes the recognized keys into the DBPConnectionConfiguration.
 * The two private helpers run only in that order, on data from the public method.
 */
package com.renritor.model.datasource.parameters;

import com.renritor.model.DBPDataSourceContainerPro;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

public class DBPParametersUtils {
    private static final Log log = Log.getLog(DBPParametersUtils.class);

    /**
     * Changes configuration in place. It returns without changes when the datasource has no
     * external parameters, and also when the provider returns nothing or the provider
     * configuration cannot be found, logging a warning in those last two cases.
     */
    public static void patchDataSourceConfiguration(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDataSourceContainerPro dataSourceDescriptor,
        @NotNull DBPConnectionConfiguration configuration
    ) throws DBException {
        DBPDatasourceExternalParameters externalParametersConfig = dataSourceDescriptor.getExternalParametersConfig();
        if (dataSourceDescriptor.getExternalParametersConfig() == null) {
            return;
        }
        if (CommonUtils.isEmpty(dataSourceDescriptor.getExternalParametersConfig().getSecretName())) {
            throw new DBException("Secrets config is missing a secret name");
        }
        // Checked before any registry or provider lookup, so a disabled workspace fails even when
        // the secret setup itself is complete.
        if (!DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders()) {
            throw new DBException("The connection requires Secret Management, it is disabled on the server");
        }

        DBPParametersProviderRegistry parametersProviderRegistry = DBPParametersProviderRegistry.getInstance();
        DBPParametersProviderDescriptor parametersProviderDescriptor = parametersProviderRegistry.getProviderByConfigurationId(
            externalParametersConfig.getConfigurationId());

        DBPParametersProvider<?> parametersProvider = parametersProviderDescriptor.getInstance();

        Map<String, ?> externalDatasourceParameters = parametersProvider.readParameters(monitor, dataSourceDescriptor);

        if (externalDatasourceParameters != null && !externalDatasourceParameters.isEmpty()) {
            DBPParametersConfiguration providerConfig = parametersProviderRegistry.getProviderConfiguration(
                externalParametersConfig.getConfigurationId());
            if (providerConfig == null) {
                log.warn("Provider configuration is not found: " + externalParametersConfig.getConfigurationId());
                return;
            }

            // The datasource's own rule is passed as main and the provider's as child, so on a
            // shared external key the datasource entry wins: provider {pwd->password} plus
            // datasource {pwd->user} maps pwd to user.
            DBPParametersMappingRule usedMappingRule;
            if (externalParametersConfig.getCustomDatasourceRule() != null) {
                usedMappingRule = new DBPParametersMappingRule(externalParametersConfig.getCustomDatasourceRule(),
                    providerConfig.getMappingRule());
            } else {
                usedMappingRule = providerConfig.getMappingRule();
            }

            Map<String, Object> mappedParameters = remapParametersByRules(externalDatasourceParameters, usedMappingRule);
            processExternalProperties(configuration, mappedParameters, dataSourceDescriptor.getDriver());
        } else {
            log.warn("DataSource parameters not found in secret: " +
                externalParametersConfig.getSecretName());
        }
    }

    /**
     * Only a fixed set of key names is recognized after remapping: password, user, host, port,
     * database, server, and the auth. and properties. prefixes. Mapping rules must therefore
     * produce exactly these names, and any other key is ignored.
     */
    private static void processExternalProperties(
        @NotNull DBPConnectionConfiguration configuration,
        @NotNull Map<String, Object> parameters,
        @NotNull DBPDriver driver
    ) {
        if (parameters.isEmpty()) {
            return;
        }

        {
            String password = JSONUtils.getString(parameters, "password");
            if (password != null) {
                configuration.setUserPassword(password);
            }
        }

        //special handling for user and password to make it work with all kinds of providers
        {
            String username = JSONUtils.getString(parameters, "user");
            if (username != null) {
                configuration.setUserName(username);
            }
        }

        // Host, port and database are all applied before the URL is rebuilt once, so the driver
        // builds it from the combined new values and not from a partly updated configuration.
        boolean connectionUrlChanged = false;

        String host = JSONUtils.getString(parameters, "host");
        if (host != null) {
            configuration.setHostName(host);
            connectionUrlChanged = true;
        }

        String port = JSONUtils.getString(parameters, "port");
        if (port != null) {
            configuration.setHostPort(port);
            connectionUrlChanged = true;
        }

        String database = JSONUtils.getString(parameters, "database");
        if (database != null) {
            configuration.setDatabaseName(database);
            connectionUrlChanged = true;
        }

        if (connectionUrlChanged) {
            // A failure to build the URL is only logged, so the server and prefixed properties
            // below are still applied and the whole call does not fail.
            try {
                configuration.setUrl(driver.getConnectionURL(configuration));
            } catch (DBException ex) {
                log.warn("Error preparing connection URL", ex);
            }
        }

        String server = JSONUtils.getString(parameters, "server");
        if (server != null) {
            configuration.setServerName(server);
        }

        // Prefixed keys are stripped before they are stored: properties.sslmode becomes driver
        // property sslmode, and auth.role becomes auth property role.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if (entry.getKey().startsWith("auth.")) {
                String key = entry.getKey().substring("auth.".length());
                configuration.setAuthProperty(key,
                    JSONUtils.getString(parameters, entry.getKey()));
            } else if (entry.getKey().startsWith("properties.")) {
                String key = entry.getKey().substring("properties.".length());
                configuration.setProperty(key,
                    JSONUtils.getString(parameters, entry.getKey()));
            }
            // Other params are already mapped. Just ignore them here.
        }
    }

    /**
     * Remapping parameters from the external source according to the mapping rules of the DBP entities
     *
     * @param externalDatasourceParameters parameters obtained from the external source
     * @param mappingRule                  rule will be applied to obtained parameters before set to the DS
     * @return parameters mapped according to the mapping rules
     */
    private static Map<String, Object> remapParametersByRules(
        @NotNull Map<String, ?> externalDatasourceParameters,
        @NotNull DBPParametersMappingRule mappingRule) {
        // Keys without a rule keep their name. When two source keys map to the same name, the one
        // later in the source map's iteration order overwrites the earlier one. Example: rule
        // {pwd->password} turns {pwd: x, host: h} into {password: x, host: h}.
        LinkedHashMap<String, Object> resultParametersMap = new LinkedHashMap<>();

        for (Map.Entry<String, ?> entry : externalDatasourceParameters.entrySet()) {
            resultParametersMap.put(mappingRule.getExpectedKeyName(entry.getKey()), entry.getValue());
        }

        return resultParametersMap;
    }
}
