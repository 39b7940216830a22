package com.renritor.model.auth;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;

/**
 * OAuth credentials.
 * User secrets are received from some external source with OAuth
 */
public interface DBAOAuthCredentials extends DBAAuthCredentials {

    /**
     * Client id and secret identify the OAuth client application, not the user.
     */
    String getClientId();

    String getClientSecret();

    String getScope();
}
