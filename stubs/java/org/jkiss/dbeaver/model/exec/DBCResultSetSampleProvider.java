// Stand-in for the host platform's DBCResultSetSampleProvider: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetSampleProvider {

    List<Object[]> getSampleRows(DBCSession session, int maxRows) throws DBCException;
}
