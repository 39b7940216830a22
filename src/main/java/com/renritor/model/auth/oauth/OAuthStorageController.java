/*
 * Persistence contract for OAuth clients, addressed by client id, and for authorization requests,
 * saved, fetched and deleted by their code; every operation may fail with DBException.
 */
package com.renritor.model.auth.oauth;

import java.util.List;

import org.jkiss.dbeaver.DBException;

public interface OAuthStorageController {

    List<OAuthClient> getOAuthClients() throws DBException;

    OAuthClient getOAuthClient(String clientId) throws DBException;

    void saveOAuthClient(OAuthClient client) throws DBException;

    void deleteOAuthClient(String clientId) throws DBException;

    /* OAuth authorization requests */
    void saveOAuthAuthRequest(OAuthAuthRequest request) throws DBException;

    OAuthAuthRequest getOAuthAuthRequest(String code) throws DBException;

    /** Delete authorization request. */
    void deleteOAuthAuthRequest(String code) throws DBException;
}
