/*
 * Pairs a project id with a datasource id, written as "projectId/datasourceId".
 */
package com.renritor.model.ai;

import org.jkiss.code.NotNull;

public record RAGDatasourceKey(@NotNull String projectId, @NotNull String datasourceId) {
    @NotNull
    public static RAGDatasourceKey fromString(@NotNull String datasourceKey) {
        // Limit 2 keeps any later slashes in the datasource id, so "p/a/b" gives project "p" and
        // datasource "a/b".
        String[] parts = datasourceKey.split("/", 2);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid datasource key: " + datasourceKey);
        }
        return new RAGDatasourceKey(parts[0], parts[1]);
    }

    @NotNull
    public String asString() {
        return projectId + "/" + datasourceId;
    }
}
