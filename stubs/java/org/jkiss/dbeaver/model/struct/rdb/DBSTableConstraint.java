// Stand-in for the host platform's DBSTableConstraint: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

/**
 * A constraint of a table, made of its columns.
 */
public interface DBSTableConstraint extends DBSEntityReferrer {
}
