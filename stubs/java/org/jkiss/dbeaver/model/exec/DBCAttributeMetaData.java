// Stand-in for the host platform's DBCAttributeMetaData: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * A result set column as its result set describes it.
 */
public interface DBCAttributeMetaData extends DBSAttributeBase {

    String getLabel();

    boolean isReadOnly();

    Object getSource();

    String getEntityName();

    DBCEntityMetaData getEntityMetaData();
}
