/*
 * Extends the modern JSON data source serializer with two extra descriptor fields: the external
 * parameters object under externalParametersConfig and the DPI flag under dpi-enabled. Each is
 * written after the base fields and read back after the base parsing. Nothing extra is written
 * when the config is null and the flag is false.
 */
package com.renritor.model.datasource;

import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPExternalConfiguration;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.registry.DataSourceParseResults;
import org.jkiss.dbeaver.registry.DataSourceParser;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.registry.DataSourceSerializerModern;

public class DataSourceSerializerModernPro extends DataSourceSerializerModern<DataSourceDescriptorPro> {
    private static final Log log = Log.getLog(DataSourceSerializerModernPro.class);

    public static final String ATTR_EXTERNAL_CONFIG = "externalParametersConfig";

    public DataSourceSerializerModernPro(@NotNull DataSourceRegistry<DataSourceDescriptorPro> registry) {
        super(registry);
    }

    @Override
    protected void serializeDataSource(
        DataSourceParser.ContextParameters contextParameters,
        JsonWriter json,
        DataSourceDescriptorPro dataSource,
        Map<String, DBPExternalConfiguration> externalConfigurations
    ) throws IOException {
        // Original DS serialization
        super.serializeDataSource(contextParameters, json, dataSource, externalConfigurations);

        if (dataSource.getExternalParametersConfig() != null) {
            json.name(ATTR_EXTERNAL_CONFIG);
            // The config is converted by the inherited CONFIG_GSON and inserted as raw JSON, not
            // as a quoted string.
            json.jsonValue(CONFIG_GSON.toJson(dataSource.getExternalParametersConfig()));
        }

        if (dataSource.isDetachedProcessEnabled()) {
            // Written only when true.
            JSONUtils.field(json, "dpi-enabled", true);
        }
    }

    @Override
    protected void deserializeDataSource(
        DataSourceParseResults parseResults,
        DataSourceDescriptorPro dataSource,
        Map<String, Object> conObject
    ) {
        super.deserializeDataSource(parseResults, dataSource, conObject);
        // Only a true value is applied; a false or missing value leaves the descriptor's current
        // flag unchanged.
        boolean dpiEnabled = JSONUtils.getBoolean(conObject, "dpi-enabled");
        if (dpiEnabled) {
            dataSource.setDetachedProcessEnabled(true);
        }
    }

    @Override
    protected void deserializeAdditionalProperties(@NotNull DataSourceDescriptorPro dataSource, @NotNull Map<String, Object> conObject) {
        super.deserializeAdditionalProperties(dataSource, conObject);
        Map<String, Object> externalParametersConfig = JSONUtils.getObject(conObject, ATTR_EXTERNAL_CONFIG);
        // An empty object clears the config to null instead of storing an empty
        // DBPDatasourceExternalParameters.
        if (!externalParametersConfig.isEmpty()) {
            DBPDatasourceExternalParameters config = JSONUtils.deserializeObject(externalParametersConfig, DBPDatasourceExternalParameters.class);
            dataSource.setExternalParametersConfig(config);
        } else {
            dataSource.setExternalParametersConfig(null);
        }
    }
}
