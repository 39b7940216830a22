/*
 * Query manager service contract combining ping, internal database information and event browsing.
 * It also adds admin and supervisor history cursors, named query filter history, session opening
 * and closing, smart completion history and recording of connect errors. Two groups of string
 * constants name endpoint path segments: one base plus operations for queries, and one base plus
 * operations for RAG storage.
 */
package com.renritor.model.qm;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBInternalDatabaseInformationProvider;
import org.jkiss.dbeaver.model.app.DBPPingController;
import org.jkiss.dbeaver.model.qm.QMEventBrowser;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;

/**
 * Query manager service
 */
public interface QMService extends DBPPingController, DBInternalDatabaseInformationProvider, QMEventBrowser {
    /**
     * Base segment for query endpoints; each following name up to the database info entry is an
     * operation segment under it.
     */
    String QUERIES_ENDPOINT_URL = "queries";
    String QUERIES_SAVE_EVENT_ENDPOINT_URL = "saveEvent";
    String QUERIES_OPEN_SESSION_ENDPOINT_URL = "openSession";
    String QUERIES_CLOSE_SESSION_ENDPOINT_URL = "closeSession";
    String QUERIES_GET_CURSOR_ENDPOINT_URL = "getQueryCursor";
    String QUERIES_GET_ADMIN_CURSOR_ENDPOINT_URL = "getAdminQueryCursor";
    String QUERIES_GET_SUPERVISOR_HISTORY_CURSOR_ENDPOINT_URL = "getSupervisorHistoryCursor";
    String QUERIES_QUERY_FILTER_HISTORY_ENDPOINT_URL = "queryFilterHistory";
    String QUERIES_QUERY_FILTER_VALUE_ENDPOINT_URL = "queryFilterValue";
    String QUERIES_QUERY_FILTER_USE_ENDPOINT_URL = "queryFilterUse";
    String QUERIES_READ_SMART_COMPLETION_HISTORY_ENDPOINT_URL = "readSmartCompletionHistory";
    String QUERIES_SAVE_SMART_COMPLETION_HISTORY_ENDPOINT_URL = "saveSmartCompletionHistory";
    String QUERIES_SAVE_DATA_SOURCE_CONNECT_ERROR_URL = "saveDataSourceConnectError";
    String QUERIES_PING_ENDPOINT_URL = "ping";
    String QUERIES_DATABASE_INFO_ENDPOINT_URL = "databaseInfo";

    /**
     * Base segment for RAG storage endpoints; the six names that follow are its operations.
     */
    String RAG_STORAGE_ENDPOINT_URL = "rag";
    String RAG_SAVE_EMBEDDINGS_ENDPOINT_URL = "saveEmbeddings";
    String RAG_FIND_BY_KEYS_ENDPOINT_URL = "findByKeys";
    String RAG_FIND_RELEVANT_RECORDS_ENDPOINT_URL = "findRelevantRecords";
    String RAG_FIND_STALE_DATASOURCES_ENDPOINT_URL = "findStaleDatasources";
    String RAG_DELETE_DATASOURCES_ENDPOINT_URL = "deleteDatasources";
    String RAG_FIND_PREFIX_RELEVANT_RECORDS_ENDPOINT_URL = "findPrefixRelevantRecords";

    /**
     * Admin and supervisor variants take the same filter type but map to separate cursor
     * endpoints.
     */
    QMEventCursor getAdminQueryHistoryCursor(QMAdminCursorFilter filter) throws DBException;

    QMEventCursor getSupervisorQueryHistoryCursor(QMAdminCursorFilter filter) throws DBException;

    Collection<QMQueryFilter> getQueryFilterHistory(String dataSourceId, String filterName) throws DBException;

    /**
     * Save, delete and use all take the filter name plus a value, so a name can hold several
     * stored values.
     */
    void saveQueryFilterValue(String filterName, QMQueryFilter filterValue) throws DBException;

    void deleteQueryFilterValue(String filterName, QMQueryFilter filterValue) throws DBException;

    void useQueryFilter(String filterName, QMQueryFilter filterValue) throws DBException;

    /**
     * Returns the session id string that closeSession later expects.
     */
    String openSession(QMSessionInfo sessionInfo) throws DBException;

    /**
     * Unlike the other operations, this declares no checked exception.
     */
    void closeSession(String sessionId);

    List<QMTranslationHistoryItem> readSmartCompletionHistory(
        String dataSourceId,
        String projectId,
        String objectId,
        String catalogId,
        String schemaId,
        int count
    ) throws DBException;

    /**
     * The parameter order differs from readSmartCompletionHistory: here objectId comes before
     * projectId, so callers must not copy argument lists between the two.
     */
    void saveSmartCompletionHistory(
        String sql,
        String translation,
        String dataSourceId,
        String objectId,
        String projectId,
        String catalogId,
        String schemaId
    ) throws DBException;

    void saveDataSourceConnectError(String dataSourceId, QMMDataSourceConnectErrorInfo errorInfo) throws DBException;
}
