// Stand-in for the host platform's tunnel contract: what the host calls when it opens and closes a connection through a tunnel.
package org.jkiss.dbeaver.model.net;

import java.io.IOException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBWTunnel extends DBWNetworkHandler {

    /**
     * Opens the tunnel and returns the connection configuration to connect with (for example
     * moved to a local port).
     */
    DBPConnectionConfiguration initializeHandler(
        DBRProgressMonitor monitor,
        DBWHandlerConfiguration configuration,
        DBPConnectionConfiguration connectionInfo) throws DBException, IOException;

    void closeTunnel(DBRProgressMonitor monitor) throws DBException, IOException;
}
