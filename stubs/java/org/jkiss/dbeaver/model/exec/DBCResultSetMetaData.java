// Stand-in for the host platform's DBCResultSetMetaData: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {

    List<? extends DBCAttributeMetaData> getAttributes();
}
