/*
 * Extends the trusted-certificate provider contract with access to a query manager service, either
 * a default one or one obtained for given credentials.
 */
package com.renritor.model;

import com.renritor.model.qm.QMService;
import com.renritor.model.security.truststore.DBPTrustedCertsProvider;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public interface DBPApplicationExtended extends DBPTrustedCertsProvider {

    /**
     * Returns default query manager service
     */
    QMService getQueryManagerService();

    /**
     * Returns query manager service
     */
    QMService getQueryManagerService(SMCredentialsProvider credentialsProvider);
}
