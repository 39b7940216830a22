// Stand-in for the host platform's DBSCatalog: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A catalog (database) of a data source.
 */
public interface DBSCatalog extends DBSObject {
}
