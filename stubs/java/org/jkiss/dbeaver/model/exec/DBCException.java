// Stand-in for the host platform's DBCException: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * Execution error. It may carry the data source it happened in (null when there was none yet).
 */
public class DBCException extends DBException {

    private final DBPDataSource dataSource;

    public DBCException(String message) {
        this(message, null, null);
    }

    public DBCException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public DBCException(String message, Throwable cause, DBPDataSource dataSource) {
        super(message, cause);
        this.dataSource = dataSource;
    }

    public DBPDataSource getDataSource() {
        return dataSource;
    }
}
