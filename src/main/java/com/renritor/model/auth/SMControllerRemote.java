/*
 * A ping-capable controller that also exposes the remote server's API description, which may fail
 * with DBException.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPPingController;

public interface SMControllerRemote extends DBPPingController {

    SMServerAPI getServerAPI() throws DBException;
}
