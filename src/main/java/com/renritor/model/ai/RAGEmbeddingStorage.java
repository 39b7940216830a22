/*
 * Defines the storage contract for embedded records: saving them, loading them by object key,
 * ranking them by similarity to a query vector, finding datasources that count as stale against an
 * Instant threshold, and deleting records by datasource.
 */
package com.renritor.model.ai;

import java.time.Instant;
import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

public interface RAGEmbeddingStorage {
    void save(@NotNull Collection<RAGEmbeddedRecord> records) throws DBException;

    @NotNull
    List<RAGEmbeddedRecord> findByKeys(@NotNull Collection<RAGObjectKey> keys) throws DBException;

    @NotNull
    List<RAGEmbeddedRecord> findRelevantRecords(@NotNull RAGRelevantRecordFilter filter) throws DBException;

    /**
     * Same ranking as above, but the filter carries one object key instead of a collection.
     */
    @NotNull
    List<RAGEmbeddedRecord> findRelevantRecords(@NotNull RAGPrefixRelevantRecordFilter filter) throws DBException;

    @NotNull
    List<RAGDatasourceKey> findStaleDatasources(@NotNull Instant threshold) throws DBException;

    void deleteByDatasourceIds(@NotNull Collection<RAGDatasourceKey> datasourceKeys) throws DBException;
}
