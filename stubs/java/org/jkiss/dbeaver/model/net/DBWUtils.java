// Stand-in for the host platform's DBWUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.model.net;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

public final class DBWUtils {

    private DBWUtils() {
    }

    /**
     * The first enabled tunnel handler of the connection, or null.
     */
    public static DBWHandlerConfiguration getTunnelConfiguration(DBPConnectionConfiguration connectionInfo) {
        for (DBWHandlerConfiguration handler : connectionInfo.getHandlers()) {
            if (handler.isEnabled() && handler.getType() == DBWHandlerType.TUNNEL) {
                return handler;
            }
        }
        return null;
    }
}
