// Stand-in for the host platform's DBCEntityMetaData: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCEntityMetaData {

    String getCatalogName();

    String getSchemaName();

    String getEntityName();

    List<? extends DBCAttributeMetaData> getAttributes();
}
