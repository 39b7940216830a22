// Stand-in for the host platform's DBCExecutionContext: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBCExecutionContext {

    DBPDataSource getDataSource();
}
