/*
 * Declares one operation, called from SMAuthUtils, that takes an auth context type, a space title
 * and credentials, and reports with a boolean whether it updated them.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface SMFederatedAuthProvider {

    boolean updateFederatedCredentialsFromSession(
        DBRProgressMonitor monitor,
        String authContextType,
        String authSpaceTitle,
        SMSessionAuthCredentials credentials

    ) throws DBException;
}
