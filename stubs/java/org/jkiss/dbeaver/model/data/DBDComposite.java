// Stand-in for the host platform's DBDComposite: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * A value made of named attributes.
 */
public interface DBDComposite extends DBDValue {

    DBSDataType getDataType();

    DBSAttributeBase[] getAttributes();

    default int getAttributeCount() {
        DBSAttributeBase[] attributes = getAttributes();
        return attributes == null ? 0 : attributes.length;
    }

    Object getAttributeValue(DBSAttributeBase attribute) throws DBCException;

    Object getAttributeValue(String attributeName) throws DBCException;

    void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException;
}
