// Stand-in for the host platform's QMMStatementInfo: only the members the JSON jobs need.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * A statement run on a connection.
 */
public class QMMStatementInfo extends QMMObject {
    private final QMMConnectionInfo connection;
    private final String queryString;

    public QMMStatementInfo(QMMConnectionInfo connection, String queryString) {
        super(QMMetaObjectType.STATEMENT_INFO);
        this.connection = connection;
        this.queryString = queryString;
    }

    public QMMConnectionInfo getConnection() {
        return connection;
    }

    public String getQueryString() {
        return queryString;
    }
}
