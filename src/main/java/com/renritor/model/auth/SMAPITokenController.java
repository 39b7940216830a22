/*
 * Declares listing, creating and deleting named API tokens for the current user; each operation
 * can fail with DBException.
 */
package com.renritor.model.auth;

import java.time.LocalDateTime;
import java.util.List;

import org.jkiss.dbeaver.DBException;

public interface SMAPITokenController {
    List<SMAPIToken> getCurrentUserAPITokens() throws DBException;

    /**
     * Takes both an integer lifetime and an explicit expiry time; the interface does not fix how
     * the two interact.
     */
    SMAPIToken createAPIToken(String tokenName, Integer tokenLifetime, LocalDateTime expireTime) throws DBException;

    void deleteAPIToken(String tokenName) throws DBException;
}
