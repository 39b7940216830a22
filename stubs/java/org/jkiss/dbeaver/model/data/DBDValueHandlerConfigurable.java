// Stand-in for the host platform's DBDValueHandlerConfigurable: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandlerConfigurable {

    void refreshValueHandlerConfiguration(DBSTypedObject type);
}
