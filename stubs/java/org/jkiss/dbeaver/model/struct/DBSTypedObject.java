// Stand-in for the host platform's DBSTypedObject: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

/**
 * Something with a data type: a column, an attribute, a type itself.
 */
public interface DBSTypedObject {

    String getTypeName();

    String getFullTypeName();

    int getTypeID();

    DBPDataKind getDataKind();

    Integer getScale();

    Integer getPrecision();

    long getMaxLength();

    long getTypeModifiers();
}
