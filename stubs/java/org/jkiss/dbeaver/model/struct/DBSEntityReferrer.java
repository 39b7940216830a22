// Stand-in for the host platform's DBSEntityReferrer: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A constraint made of columns, in key order.
 */
public interface DBSEntityReferrer extends DBSEntityConstraint {

    List<? extends DBSEntityAttributeRef> getAttributeReferences(DBRProgressMonitor monitor) throws DBException;
}
