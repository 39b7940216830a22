/*
 * Document helpers that hand work to the data source's DocumentDataManager adapter when it has
 * one. JSON conversion falls back to a shared Gson instance, and the type lookup falls back to
 * null. A separate helper builds one NoSQLDataType per declared type name, keyed by its type id.
 */
package com.renritor.model.document.data;

import com.renritor.model.NoSQLDataType;
import com.renritor.model.document.DocumentDataManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.StringWriter;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.IntKeyMap;

public class DBDocumentUtils {

    private static final Log log = Log.getLog(DBDocumentUtils.class);

    /**
     * Writes dates in a fixed pattern ending in a literal Z and keeps null fields as JSON null
     * instead of dropping them; it is used only when no data manager is available.
     */
    private static Gson DEFAULT_JSON_BUILDER = new GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        .serializeNulls()
        .create();

    public static DocumentDataManager getDocumentDataManager(DBPDataSource dataSource) {
        return DBUtils.getAdapter(DocumentDataManager.class, dataSource);
    }

    /**
     * A null value yields an empty string, not "null". Otherwise the manager serialises into a
     * StringWriter, or Gson is used when there is no manager.
     */
    public static String convertValueToJson(DBPDataSource dataSource, Object value) {
        if (value == null) {
            return "";
        }
        DocumentDataManager dataManager = getDocumentDataManager(dataSource);
        if (dataManager != null) {
            var out = new StringWriter();
            dataManager.serializeDocument(value, out);
            return out.toString();
        }
        return DEFAULT_JSON_BUILDER.toJson(value);
    }

    @Nullable
    public static DBSDataType getDocumentDataType(@NotNull DBPDataSource dataSource, int typeId) {
        DocumentDataManager dataManager = getDocumentDataManager(dataSource);
        if (dataManager != null) {
            return dataManager.getDocumentDataType(typeId);
        }
        return null;
    }

    /**
     * Each type name is stored under its type id; if two names shared an id, the later one would
     * replace the earlier.
     */
    public static <DATASOURCE extends DBPDataSource> IntKeyMap<NoSQLDataType<?>> makeDocumentDataTypes(DATASOURCE dataSource) {
        final IntKeyMap<NoSQLDataType<?>> dataTypes = new IntKeyMap<>();
        for (NoSQLDataType.TypeName typeName : NoSQLDataType.TypeName.values()) {
            dataTypes.put(typeName.getTypeId(), new NoSQLDataType<>(dataSource, typeName));
        }
        return dataTypes;
    }

}
