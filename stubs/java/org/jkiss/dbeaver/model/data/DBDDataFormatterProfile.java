// Stand-in for the host platform's data formatter profile (DBDFormatSettings.getDataFormatterProfile): only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Makes the formatter for a type id such as "number" or "timestamp".
 */
public interface DBDDataFormatterProfile {

    DBDDataFormatter createFormatter(String typeId, DBSTypedObject type) throws Exception;
}
