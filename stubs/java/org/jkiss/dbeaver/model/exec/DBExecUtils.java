// Stand-in for the host platform's DBExecUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import java.io.IOException;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBExecUtils {

    /**
     * Plain classification: an I/O failure anywhere in the cause chain (refused or dropped
     * connection) is a connection error, anything else a normal one.
     */
    public static DBCErrorType discoverErrorType(DBPDataSource dataSource, Throwable error) {
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof IOException) {
                return DBCErrorType.CONNECTION_LOST;
            }
            if (e.getCause() == e) {
                break;
            }
        }
        return DBCErrorType.NORMAL;
    }
}
