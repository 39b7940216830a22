// Stand-in for the host platform's DBSTableForeignKey: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;

/**
 * A foreign key: a table constraint that references a key of another table.
 */
public interface DBSTableForeignKey extends DBSTableConstraint, DBSEntityAssociation {
}
