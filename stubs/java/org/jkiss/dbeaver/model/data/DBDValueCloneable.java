// Stand-in for the host platform's DBDValueCloneable: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDValueCloneable {

    DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException;
}
