/*
 * Maps an API token string to the user ID it belongs to, failing with DBException.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;

public interface SMAPITokenDecoder {
    String getUserIdFromAPIToken(String token) throws DBException;
}
