/*
 * Ties an OAuth exchange to a state string: the created state is the key under which the access
 * and refresh tokens are saved and the access token is read back.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;

public interface SMOAuthExternalTokenCollector {

    String createOAuthState() throws DBException;

    String getOAuthAccessToken(String state) throws DBException;

    void saveOAuthAccessToken(String state, String accessToken, String refreshToken) throws DBException;
}
