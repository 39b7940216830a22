// Stand-in for the host platform's DBCSession: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession {

    DBCExecutionContext getExecutionContext();

    DBPDataSource getDataSource();

    DBRProgressMonitor getProgressMonitor();
}
