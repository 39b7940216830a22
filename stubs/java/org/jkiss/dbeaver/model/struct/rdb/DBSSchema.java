// Stand-in for the host platform's DBSSchema: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A schema of a data source or catalog.
 */
public interface DBSSchema extends DBSObject {
}
