// Stand-in for the host platform's DBSDocumentContainer: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A container whose rows are whole documents, shown through one document attribute.
 */
public interface DBSDocumentContainer extends DBSObject {

    DBSEntityAttribute getDocumentAttribute(DBRProgressMonitor monitor) throws DBException;
}
