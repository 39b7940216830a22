// Stand-in for the host platform's DataSourceSerializerModern: only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.DBPExternalConfiguration;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.utils.CommonUtils;

/**
 * The data sources as JSON: {@code {"connections": {"<id>": {...}}}}. Each data source holds its
 * driver id, name, hidden flag and connection configuration; its password goes to the secret
 * controller, never to the text. Subclasses add fields through the three hooks.
 */
public class DataSourceSerializerModern<T extends DataSourceDescriptor> implements DataSourceSerializer<T> {

    private static final Log log = Log.getLog(DataSourceSerializerModern.class);

    public static final Gson CONFIG_GSON = new GsonBuilder().setStrictness(Strictness.LENIENT).create();

    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final DataSourceRegistry<T> registry;

    public DataSourceSerializerModern(DataSourceRegistry<T> registry) {
        this.registry = registry;
    }

    @Override
    public String saveDataSources(List<T> dataSources) throws DBException {
        ContextParameters contextParameters = new ContextParameters(DBSSecretController.getGlobalSecretControllerOrNull());
        Map<String, DBPExternalConfiguration> externalConfigurations = new LinkedHashMap<>();
        StringWriter out = new StringWriter();
        try (JsonWriter json = new JsonWriter(out)) {
            json.setIndent("  ");
            json.setSerializeNulls(false);
            json.beginObject();
            json.name("connections");
            json.beginObject();
            for (T dataSource : dataSources) {
                json.name(dataSource.getId());
                json.beginObject();
                serializeDataSource(contextParameters, json, dataSource, externalConfigurations);
                json.endObject();
            }
            json.endObject();
            json.endObject();
        } catch (IOException e) {
            throw new DBException("Error writing data sources", e);
        }
        if (contextParameters.getSecretController() != null) {
            contextParameters.getSecretController().flushChanges();
        }
        return out.toString();
    }

    /**
     * Writes the fields of one data source into its open JSON object.
     */
    protected void serializeDataSource(
        ContextParameters contextParameters,
        JsonWriter json,
        T dataSource,
        Map<String, DBPExternalConfiguration> externalConfigurations
    ) throws IOException {
        // Each data source gets only its driver, name, hidden flag and a few configuration fields
        // in this stub, while the platform's serializer also writes the provider id, folder,
        // network handlers and other settings.
        json.name("driver").value(dataSource.getDriver() == null ? null : dataSource.getDriver().getId());
        json.name("name").value(dataSource.getName());
        if (dataSource.isHidden()) {
            JSONUtils.field(json, "hidden", true);
        }
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        json.name("configuration");
        json.beginObject();
        json.name("host").value(configuration.getHostName());
        json.name("port").value(configuration.getHostPort());
        json.name("server").value(configuration.getServerName());
        json.name("database").value(configuration.getDatabaseName());
        json.name("url").value(configuration.getUrl());
        json.name("user").value(configuration.getUserName());
        writeMap(json, "properties", configuration.getProperties());
        writeMap(json, "auth-properties", configuration.getAuthProperties());
        json.endObject();

        // Without a secret controller, this stub writes the password nowhere, while the platform's
        // serializer keeps credentials in its own encrypted credentials file.
        DBSSecretController secretController = contextParameters.getSecretController();
        if (secretController != null && CommonUtils.isNotEmpty(configuration.getUserPassword())) {
            try {
                secretController.setPrivateSecretValue(dataSource.getPasswordSecretId(), configuration.getUserPassword());
            } catch (DBException e) {
                throw new IOException("Error saving password of '" + dataSource.getName() + "'", e);
            }
        }
    }

    @Override
    public void parseDataSources(String configuration, DataSourceParseResults parseResults) throws DBException {
        Map<String, Object> root;
        try {
            root = CONFIG_GSON.fromJson(configuration, MAP_TYPE);
        } catch (JsonParseException e) {
            throw new DBException("Error reading data sources", e);
        }
        if (root == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : JSONUtils.getObject(root, "connections").entrySet()) {
            if (!(entry.getValue() instanceof Map<?, ?>)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> conObject = (Map<String, Object>) entry.getValue();
            String driverId = JSONUtils.getString(conObject, "driver");
            DBPDriver driver = DataSourceProviderRegistry.getInstance().findDriver(driverId);
            if (driver == null) {
                log.warn("Driver '" + driverId + "' of data source '" + entry.getKey() + "' not found, data source skipped");
                continue;
            }
            T dataSource = registry.createDataSource(
                registry.getDefaultStorage(),
                DBPDataSourceOrigin.LOCAL,
                entry.getKey(),
                driver,
                parseConfiguration(JSONUtils.getObject(conObject, "configuration")));
            deserializeDataSource(parseResults, dataSource, conObject);
            deserializeAdditionalProperties(dataSource, conObject);
            parseResults.addDataSource(dataSource);
        }
    }

    /**
     * Reads the fields of one data source that {@link #serializeDataSource} wrote besides the
     * driver and configuration.
     */
    protected void deserializeDataSource(DataSourceParseResults parseResults, T dataSource, Map<String, Object> conObject) {
        dataSource.setName(JSONUtils.getString(conObject, "name"));
        dataSource.setHidden(JSONUtils.getBoolean(conObject, "hidden"));
    }

    /**
     * A hook for the fields that subclasses add; this one reads none.
     */
    protected void deserializeAdditionalProperties(T dataSource, Map<String, Object> conObject) {
    }

    private static DBPConnectionConfiguration parseConfiguration(Map<String, Object> cfgObject) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(JSONUtils.getString(cfgObject, "host"));
        configuration.setHostPort(JSONUtils.getString(cfgObject, "port"));
        configuration.setServerName(JSONUtils.getString(cfgObject, "server"));
        configuration.setDatabaseName(JSONUtils.getString(cfgObject, "database"));
        configuration.setUrl(JSONUtils.getString(cfgObject, "url"));
        configuration.setUserName(JSONUtils.getString(cfgObject, "user"));
        JSONUtils.getObject(cfgObject, "properties").forEach((name, value) -> configuration.setProperty(name, CommonUtils.toString(value)));
        JSONUtils.getObject(cfgObject, "auth-properties").forEach((name, value) -> configuration.setAuthProperty(name, CommonUtils.toString(value)));
        return configuration;
    }

    private static void writeMap(JsonWriter json, String name, Map<String, String> map) throws IOException {
        if (map.isEmpty()) {
            return;
        }
        json.name(name);
        json.beginObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            json.name(entry.getKey()).value(entry.getValue());
        }
        json.endObject();
    }
}
