// Stand-in for the host platform's QMMDataSourceConnectErrorInfo: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.meta;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * A failed connect of a data source: its ids, the error type and the root cause message.
 */
public class QMMDataSourceConnectErrorInfo extends QMMObject {
    private final String projectId;
    private final String dataSourceId;
    private final String errorType;
    private final String errorMessage;

    public QMMDataSourceConnectErrorInfo(DBPDataSourceContainer container, String errorType, String errorMessage) {
        super(QMMetaObjectType.DATASOURCE_CONNECT_ERROR_INFO);
        this.projectId = container.getProject() == null ? null : container.getProject().getId();
        this.dataSourceId = container.getId();
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getErrorType() {
        return errorType;
    }
}
