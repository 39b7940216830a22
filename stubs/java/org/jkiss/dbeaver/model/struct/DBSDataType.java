// Stand-in for the host platform's DBSDataType: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A data type of a data source.
 */
public interface DBSDataType extends DBSObject, DBSTypedObject {

    /**
     * Type of the elements of a collection type, or null when it has none.
     */
    DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException;
}
