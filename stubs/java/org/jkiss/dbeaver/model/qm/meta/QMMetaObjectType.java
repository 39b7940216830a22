// Stand-in for the host platform's QMMetaObjectType: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * Meta object types with their numeric ids and classes.
 */
public enum QMMetaObjectType {
    CONNECTION_INFO(1, QMMConnectionInfo.class),
    STATEMENT_INFO(2, QMMStatementInfo.class),
    DATASOURCE_CONNECT_ERROR_INFO(3, QMMDataSourceConnectErrorInfo.class);

    private final int id;
    private final Class<? extends QMMObject> objectClass;

    QMMetaObjectType(int id, Class<? extends QMMObject> objectClass) {
        this.id = id;
        this.objectClass = objectClass;
    }

    public int getId() {
        return id;
    }

    public Class<? extends QMMObject> getObjectClass() {
        return objectClass;
    }
}
