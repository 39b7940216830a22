// Stand-in for the host platform's DBCFeatureNotSupportedException: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {

    public DBCFeatureNotSupportedException() {
        super("Feature not supported");
    }
}
