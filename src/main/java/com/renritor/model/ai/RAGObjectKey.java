/*
 * Adds an object name to a datasource key, giving a "project/datasource/object" form that
 * fromString parses back. fromEntity builds a key from a live datasource and object.
 */
package com.renritor.model.ai;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

public record RAGObjectKey(@NotNull RAGDatasourceKey datasourceKey, @NotNull String objectName) {

    @NotNull
    public String asString() {
        return datasourceKey.asString() + "/" + objectName;
    }

    @NotNull
    public static RAGObjectKey fromString(@NotNull String keyString) {
        // Limit 3 keeps slashes after the second one inside the object name; fewer than three
        // parts throws.
        String[] parts = keyString.split("/", 3);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid key string: " + keyString);
        }
        RAGDatasourceKey datasourceKey = new RAGDatasourceKey(parts[0], parts[1]);
        return new RAGObjectKey(datasourceKey, parts[2]);
    }

    public static RAGObjectKey fromEntity(@NotNull DBPDataSource dataSource, @NotNull DBSObject object) {
        // The project and datasource ids come from the datasource's container, and the object part
        // is the DBUtils full id.
        return new RAGObjectKey(
                new RAGDatasourceKey(dataSource.getContainer().getProject().getId(), dataSource.getContainer().getId()),
                DBUtils.getObjectFullId(object)
        );
    }
}
