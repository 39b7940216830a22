// Stand-in for the host platform's DBSTableColumn: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

/**
 * A column of a table.
 */
public interface DBSTableColumn extends DBSEntityAttribute {
}
