// Stand-in for the host platform's QMMConnectionInfo: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * A connection of a data source. Only the {@link Include} fields are written when it is nested.
 */
public class QMMConnectionInfo extends QMMObject {
    @Include
    private final String containerId;
    @Include
    private final String containerName;
    @Include
    private final String driverId;
    @Include
    private final QMMProjectInfo projectInfo;
    private final String connectionUrl;

    public QMMConnectionInfo(String containerId, String containerName, String driverId, QMMProjectInfo projectInfo, String connectionUrl) {
        super(QMMetaObjectType.CONNECTION_INFO);
        this.containerId = containerId;
        this.containerName = containerName;
        this.driverId = driverId;
        this.projectInfo = projectInfo;
        this.connectionUrl = connectionUrl;
    }

    public QMMProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }
}
