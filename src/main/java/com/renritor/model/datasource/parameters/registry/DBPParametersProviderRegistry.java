/*
 * Keeps the parameters-provider descriptors found in the extension registry and the saved
 * configurations of those providers. Configurations are parsed lazily from a JSON configuration
 * file into providerConfigurations. Secured values from the global secret controller are merged
 * into those same objects only when a caller asks, tracked by securedPropertiesLoaded, which each
 * reload clears. Add and delete change the in-memory map and then rewrite the whole file, sending
 * secured properties to secret storage where the application mode allows. A change event for the
 * file triggers a reload and, in single-user distributed mode, a credential reset.
 */
package com.renritor.model.datasource.parameters.registry;

import com.renritor.model.datasource.parameters.DBPComplexSecretParameters;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.Strictness;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.WorkspaceConfigEventManager;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.PropertySerializationUtils;
import org.jkiss.utils.CommonUtils;

/**
 * DBPParametersProvider registry
 */
public class DBPParametersProviderRegistry {

    private static final Log log = Log.getLog(DBPParametersProviderRegistry.class);

    private static final String EXTENSION_ID = "com.renritor.parametersProvider"; //$NON-NLS-1$

    private static final String PROVIDER_TAG = "parametersProvider"; //$NON-NLS-1$

    /**
     * One file name shared by reading, saving and the change listeners.
     */
    public static final String PARAMETERS_CONFIGURATION_JSON = "parameters-provider-configuration.json";

    /**
     * JSON key that each file entry must carry; entries without it are skipped on load.
     */
    private static final String PROVIDER_ID_FIELD = "providerId";

    /**
     * Serializes only secured properties, for secret storage.
     */
    private static final Gson saveSecuredPropsGson = PropertySerializationUtils.baseSecurePropertiesGsonBuilder().create();

    /**
     * Serializes the non-secured properties for file entries; also used to parse the file into raw
     * maps.
     */
    private static final Gson saveNonSecurePropsGson = PropertySerializationUtils.baseNonSecurePropertiesGsonBuilder().create();

    /**
     * Full serializer, used for global configurations written whole to the file and for reading
     * JSON onto existing configuration objects.
     */
    private static final Gson saveAllPropsGson = new GsonBuilder().setPrettyPrinting().setStrictness(Strictness.LENIENT).create();

    /**
     * Created and filled under getInstance's class lock.
     */
    private static DBPParametersProviderRegistry instance = null;

    /**
     * Provider id to descriptor, filled once by loadExtensions and afterwards only read.
     */
    private final Map<String, DBPParametersProviderDescriptor> providers = new LinkedHashMap<>();

    /**
     * Null until the first load; replaced as a whole on reload, so secrets merged into the old
     * objects are not carried over.
     */
    private Map<String, DBPParametersConfiguration> providerConfigurations;

    /**
     * True once secured values are merged into the current configuration objects; each reload
     * clears it because the new objects lack them.
     */
    private volatile boolean securedPropertiesLoaded = false;

    private DBPParametersProviderRegistry() {
        // Reload configuration when the configuration file changes

        WorkspaceConfigEventManager.addConfigChangedListener(PARAMETERS_CONFIGURATION_JSON, (o) -> reloadProviderConfigurations());

        // In single-user distributed mode a second listener on the same file also invalidates
        // provider credentials.
        DBPApplication app = DBWorkbench.getPlatform().getApplication();
        if (!app.isMultiuser() && app.isDistributed()) {
            WorkspaceConfigEventManager.addConfigChangedListener(PARAMETERS_CONFIGURATION_JSON, o -> resetAllCredentials());
        }
    }

    /**
     * Asks each configuration's provider to invalidate credentials for the workspace session. It
     * passes the current flag, so it never triggers a secret load itself; without a session
     * nothing happens.
     */
    private void resetAllCredentials() {
        SMSession workspaceSession = DBWorkbench.getPlatform().getWorkspace().getWorkspaceSession();
        if (workspaceSession == null) {
            return;
        }
        for (DBPParametersConfiguration configuration : getAllConfigurations(securedPropertiesLoaded)) {
            // A failure for one configuration, including an unknown provider id, is logged and the
            // loop goes on.
            try {
                DBPParametersProvider<?> provider = getProviderDescriptor(configuration.getProviderId()).getInstance();
                provider.invalidateCredentials(workspaceSession, configuration);
            } catch (Exception e) {
                log.error("Error invalidating provider credentials: " + configuration.getProviderId() + ":" + configuration.getConfigurationId(), e);
            }
        }
    }

    public synchronized static DBPParametersProviderRegistry getInstance() {
        if (instance == null) {
            // Extensions are loaded inside the same synchronized method, so no caller gets the
            // instance before its descriptor map is filled.
            instance = new DBPParametersProviderRegistry();
            instance.loadExtensions(Platform.getExtensionRegistry());
        }
        return instance;
    }

    private void loadExtensions(IExtensionRegistry registry) {
        IConfigurationElement[] extElements = registry.getConfigurationElementsFor(EXTENSION_ID);
        for (IConfigurationElement ext : extElements) {
            // Elements with any other tag name are ignored.
            if (PROVIDER_TAG.equals(ext.getName())) {
                DBPParametersProviderDescriptor descriptor = new DBPParametersProviderDescriptor(ext);

                // On a duplicate id the higher priority wins and a tie keeps the first loaded:
                // priorities 0 then 5 keep the 5, and 5 then 5 keep the first.
                if (providers.containsKey(descriptor.getId())) {
                    DBPParametersProviderDescriptor exist = providers.get(descriptor.getId());
                    if (exist.getPriority() < descriptor.getPriority()) {
                        providers.put(descriptor.getId(), descriptor);
                    }
                } else {
                    providers.put(descriptor.getId(), descriptor);
                }
            }
        }
    }

    /**
     * Returns parameters provider descriptor
     */
    @NotNull
    public DBPParametersProviderDescriptor getProviderDescriptor(@NotNull String providerId) throws DBException {
        DBPParametersProviderDescriptor providerDescriptor = providers.get(providerId);
        if (providerDescriptor == null) {
            throw new DBException("No such provider '" + providerId + "'");
        }
        return providerDescriptor;
    }

    /**
     * Get all providers
     */
    @NotNull
    public List<DBPParametersProviderDescriptor> getAllDescriptors() {
        // A fresh list sorted case-insensitively by label on each call.
        return providers.values().stream().sorted((o1, o2) -> o1.getLabel().compareToIgnoreCase(o2.getLabel())).toList();
    }

    /**
     * Returns all configurations.
     * Note that complex entities (implementing DBPComplexSecretParameters) won't have resolved secrets
     * if loadSecureProperties is false
     */
    @NotNull
    public List<? extends DBPParametersConfiguration> getAllConfigurations(boolean loadSecureProperties) {
        if (providerConfigurations == null) {
            // The first access loads the file.
            reloadProviderConfigurations();
        }
        if (loadSecureProperties) {
            loadSecureProperties();
        }
        // A copy of the values, so later adds and deletes do not affect the caller's list; the
        // configuration objects themselves are shared.
        return new ArrayList<>(providerConfigurations.values());
    }

    /**
     * Returns configuration by id if exists
     * Note that the configuration returned by this method won't have its secrets loaded (for DBPComplexSecretParameters)
     */
    @Nullable
    public DBPParametersConfiguration getProviderConfiguration(@NotNull String configurationId) throws DBCException {
        // Uses the base type, so any stored configuration matches.
        return getProviderConfiguration(configurationId, DBPParametersConfiguration.class, false);
    }

    /**
     * Returns configuration by id if exists
     * Note that complex entities (implementing DBPComplexSecretParameters) won't have resolved secrets
     * if loadSecureProperties is false
     */
    @Nullable
    public <T extends DBPParametersConfiguration> T  getProviderConfiguration(
        @NotNull String configurationId,
        @NotNull Class<T> configurationClass,
        boolean loadSecureProperties
    ) {
        if (providerConfigurations == null) {
            reloadProviderConfigurations();
        }
        if (loadSecureProperties) {
            loadSecureProperties();
        }

        DBPParametersConfiguration config = providerConfigurations.get(configurationId);

        if (config == null) {
            return null;
        }
        // A stored configuration of another type gives null, just as a missing id does.
        if (configurationClass.isAssignableFrom(config.getClass())) {
            return (T) config;
        }
        return null;
    }

    /**
     * Merges secured values into the existing configuration objects at most once per load;
     * synchronized with reloads so the two do not interleave.
     */
    private synchronized void loadSecureProperties() {
        if (securedPropertiesLoaded) {
            return;
        }
        if (providerConfigurations == null) {
            reloadProviderConfigurations();
        }
        // With no configurations the flag stays false, so a later call checks again.
        if (CommonUtils.isEmpty(providerConfigurations)) {
            return;
        }
        DBSSecretController secretController = null;
        try {
            secretController = DBSSecretController.getGlobalSecretControllerOrNull();
        } catch (DBException e) {
            log.error("Error getting secret controller", e);
        }
        // The flag stays false here too, so later calls retry once a controller exists.
        if (secretController == null) {
            log.warn("No secret controller available, secured properties won't be loaded");
            return;
        }
        for (DBPParametersConfiguration configuration : providerConfigurations.values()) {
            // Because of operator precedence this skips when there is no secret storage or when
            // the configuration is global and the override is off. Single-user non-distributed
            // skips none; single-user distributed skips global ones; multiuser skips all.
            if (!ignoreGlobalConfigurationFlag() && configuration.isGlobalConfiguration() || !useSecretStorage()) {
                // Secured properties of this configuration are not kept in the secret storage
                continue;
            }
            try {
                // Same key that saveConfigurationFile writes, e.g. provider "p" and configuration
                // "c" give "p/properties/c".
                String secretId = getSecretId(configuration);
                String secret = secretController.getPrivateSecretValue(secretId);
                if (CommonUtils.isEmpty(secret)) {
                    // No stored secret leaves the configuration as parsed from the file.
                    continue;
                }
                if (configuration instanceof DBPComplexSecretParameters complexSecretParameters) {
                    complexSecretParameters.resolveSecrets(secret);
                } else {
                    // The instance creator makes Gson fill this existing object instead of a new
                    // one, so the secret's fields land on the configuration and the returned value
                    // can be ignored.
                    InstanceCreator<DBPParametersConfiguration> creator = type -> configuration;
                    Gson gson = saveAllPropsGson.newBuilder().registerTypeAdapter(configuration.getClass(), creator).create();
                    gson.fromJson(secret, configuration.getClass());
                }
            } catch (Exception e) {
                // One configuration's failure does not stop the others. The flag is still set
                // afterwards, so that configuration is not retried until the next reload.
                log.error("Error reading secret", e);
            }
        }
        securedPropertiesLoaded = true;
    }

    private synchronized void reloadProviderConfigurations() {
        // Cleared first because the objects built below carry no secured values.
        securedPropertiesLoaded = false;
        Map<String, DBPParametersConfiguration> configurations = new LinkedHashMap<>();

        // Read configuration file
        String config = readConfigurationFile();
        // An empty file, or an unreadable one (readConfigurationFile returns null), gives an empty
        // map.
        if (CommonUtils.isEmpty(config)) {
            providerConfigurations = new LinkedHashMap<>();
            return;
        }
        // The file is read as a JSON array of string-keyed objects.
        List<Map<String, Object>> allConfigurationsArray = saveNonSecurePropsGson.fromJson(config, new TypeToken<List<Map<String, Object>>>() {
        }.getType());

        for (Map<String, Object> providerConfiguration : allConfigurationsArray) {
            String providerId = JSONUtils.getString(providerConfiguration, PROVIDER_ID_FIELD);
            if (CommonUtils.isEmpty(providerId)) {
                log.warn("Parameters provider configuration without provider id was found, skipped");
                log.trace("Parameters provider configuration without provider id: " + providerConfiguration);
                continue;
            }
            DBPParametersProviderDescriptor providerDescriptor = providers.get(providerId);
            // Entries whose provider has no descriptor are dropped, and a later save rewrites the
            // file without them.
            if (providerDescriptor != null) {
                DBPParametersConfiguration parsedConfig = parseConfiguration(providerConfiguration, providerDescriptor);
                // When two entries share a configuration id, the later one replaces the earlier
                // and keeps the earlier one's position.
                configurations.put(parsedConfig.getConfigurationId(), parsedConfig);
            }
        }
        providerConfigurations = new LinkedHashMap<>(configurations);
    }

    /**
     * The raw map is turned back into JSON and read into the provider's configuration class, onto
     * a default instance, so fields missing from the entry keep the provider's defaults. The
     * second createDefaultConfiguration call only supplies the class.
     */
    private DBPParametersConfiguration parseConfiguration(Map<String, Object> providerConfiguration, DBPParametersProviderDescriptor providerDescriptor) {
        DBPParametersProvider<?> providerInstance = providerDescriptor.getInstance();
        var config = providerInstance.createDefaultConfiguration();
        InstanceCreator<DBPParametersConfiguration> defaultConfigCreator = type -> config;
        Gson gson = saveAllPropsGson.newBuilder()
            .registerTypeAdapter(config.getClass(), defaultConfigCreator)
            .create();
        return gson.fromJson(gson.toJson(providerConfiguration), providerInstance.createDefaultConfiguration().getClass());
    }

    private boolean useSecretStorage() {
        // Secret storage is used only in single-user applications.
        return !DBWorkbench.getPlatform().getApplication().isMultiuser();
    }

    private boolean ignoreGlobalConfigurationFlag() {
        // True only for single-user non-distributed applications; there the global flag is ignored
        // and every configuration's secured properties go to secret storage.
        return useSecretStorage() && !DBWorkbench.getPlatform().getApplication().isDistributed();
    }

    public DBPParametersProviderDescriptor getProviderByConfigurationId(String configurationId) throws DBException {
        // Reads the configuration without secrets; a missing configuration and an unknown provider
        // both end in DBException.
        DBPParametersConfiguration configuration = getProviderConfiguration(configurationId);
        if (configuration == null) {
            throw new DBException("Configuration not found: " + configurationId);
        }
        return getProviderDescriptor(configuration.getProviderId());
    }

    /**
     * Adds new configuration or updates existing one
     * @param configuration - configuration to add
     * @return the saved configuration, or null if the user has no permission to save it
     */
    public synchronized DBPParametersConfiguration addOrUpdateConfiguration(@NotNull DBPParametersConfiguration configuration) throws DBException {
        try {
            // The permission check comes first: without permission it returns null before
            // validation, and nothing changes.
            if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("configuration-manager")) {
                log.warn("The user has no permission to save parameters provider configuration");
                return null;
            }
            if (!configuration.valid()) {
                throw new DBException("Invalid configuration");
            }
            if (providerConfigurations == null) {
                reloadProviderConfigurations();
            }
            // An existing id is replaced in place and keeps its order; a new id is appended. The
            // map is changed before the save, so if saving fails the map keeps the change but the
            // file does not.
            providerConfigurations.put(configuration.getConfigurationId(), configuration);
            saveConfigurationFile();
            return configuration;
        } catch (Exception e) {
            // Logged and rethrown unchanged; Java's precise rethrow lets this compile under throws
            // DBException.
            log.error("Error saving configuration", e);
            throw e;
        }
    }

    public synchronized void deleteConfiguration(@NotNull String configurationId) throws DBException {
        // Same permission gate as adding. Removing an unknown id still rewrites the file.
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("configuration-manager")) {
            log.warn("The user has no permission to save parameters provider configuration");
            return;
        }
        if (providerConfigurations == null) {
            reloadProviderConfigurations();
        }
        providerConfigurations.remove(configurationId);
        saveConfigurationFile();
    }

    /**
     * Builds a JSON array by joining separately serialized objects, writes secrets first, and
     * writes the file last.
     */
    private void saveConfigurationFile() throws DBException {
        StringBuilder configurationFileDataBuilder = new StringBuilder();
        configurationFileDataBuilder.append("[\n");

        boolean useSecretStorage = useSecretStorage();
        boolean forceEncryptSensitiveData = ignoreGlobalConfigurationFlag();
        // Unlike loadSecureProperties, a failure to get the controller escapes here as
        // DBException.
        DBSSecretController secretController = DBSSecretController.getGlobalSecretControllerOrNull();
        List<String> serializedConfigurations = new ArrayList<>();
        for (DBPParametersConfiguration configuration : providerConfigurations.values()) {
            // Global configurations are written whole to the file unless the override is on. In
            // multiuser applications, non-global configurations put only their non-secured
            // properties in the file, and this method writes their secured ones nowhere.
            if (!forceEncryptSensitiveData && configuration.isGlobalConfiguration()) {
                // All parameters are stored here
                serializedConfigurations.add(saveAllPropsGson.toJson(configuration));
                continue;
            }
            // Save non-secured properties in configuration file only
            String configurationJson = saveNonSecurePropsGson.toJson(configuration);
            serializedConfigurations.add(configurationJson);
            if (useSecretStorage && secretController != null) {
                // Save secured ones in secret storage
                String secretId = getSecretId(configuration);
                String securedProperties = null;
                if (configuration instanceof DBPComplexSecretParameters complexSecretParameters) {
                    securedProperties = complexSecretParameters.serializeSecrets();
                } else {
                    securedProperties = saveSecuredPropsGson.toJson(configuration);
                }
                // An empty result or an empty JSON object sets no secret.
                if (CommonUtils.isNotEmpty(securedProperties) && !PropertySerializationUtils.EMPTY_JSON_OBJECT.equals(securedProperties)) {
                    secretController.setPrivateSecretValue(secretId, securedProperties);
                }
            }
        }
        // Flushed once after the loop rather than per configuration.
        if (secretController != null) {
            secretController.flushChanges();
        }
        // Two configurations give "[\n{...},\n{...}\n]"; none gives "[\n\n]".
        configurationFileDataBuilder.append(String.join(",\n", serializedConfigurations));
        configurationFileDataBuilder.append("\n]");
        DBWorkbench.getPlatform().getConfigurationController().saveConfigurationFile(PARAMETERS_CONFIGURATION_JSON, configurationFileDataBuilder.toString());
    }

    private String getSecretId(DBPParametersConfiguration configuration) {
        return configuration.getProviderId() + "/properties/" + configuration.getConfigurationId();
    }

    /**
     * Reads configuration json from configurationController
     * @return configuration json
     */
    private String readConfigurationFile() {
        try {
            // Returns null on failure, which the reload treats like an empty file.
            return DBWorkbench.getPlatform().getConfigurationController().loadConfigurationFile(PARAMETERS_CONFIGURATION_JSON);
        } catch (DBException e) {
            log.error("Error loading parameters provider configuration file", e);
            return null;
        }
    }

    @Nullable
    public DBPParametersProviderDescriptor getProviderOrNull(@NotNull String providerId) {
        try {
            return getProviderDescriptor(providerId);
        } catch (DBException e) {
            log.debug(e);
            return null;
        }
    }
}
