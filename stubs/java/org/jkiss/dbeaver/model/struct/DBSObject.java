// Stand-in for the host platform's DBSObject: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPObject;

/**
 * A named object of a database's structure. Parents link it to its container objects.
 */
public interface DBSObject extends DBPObject {

    String getName();

    String getDescription();

    DBSObject getParentObject();

    DBPDataSource getDataSource();

    boolean isPersisted();
}
