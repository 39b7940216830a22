/*
 * Declares how to obtain an application-level SMSession from a secret key, a main session, a
 * workspace and a JAAS callback handler.
 */
package com.renritor.model.auth;

import javax.security.auth.callback.CallbackHandler;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface SMApplicationIdentityProvider {

    /**
     * Defaults to false, so a provider counts as the default for the current environment only when
     * it overrides this.
     */
    default boolean isDefaultForCurrentEnvironment() {
        return false;
    }

    SMSession acquireApplicationSession(
            DBRProgressMonitor monitor,
            String secretKey,
            SMSession mainSession,
            DBPWorkspace workspace,
            CallbackHandler callbackHandler
    ) throws DBException;
}
