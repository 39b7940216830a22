package com.renritor.model.secret;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * Secret controller.
 * Handles all steps which are necessary to access secret
 */
public interface DBSSecretControllerAuthorized extends DBSSecretController {
    
    /**
     * Hands the caller's credentials to this controller; failures are reported as DBException.
     */
    void authorize(SMCredentialsProvider credentialsProvider) throws DBException;

}
