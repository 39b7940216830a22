package com.renritor.model.security;

import org.jkiss.dbeaver.DBException;

/**
 * Validates current user connect errors attempts at specific data source
 */
public interface SMConnectBruteForceValidator {
    /**
     * Validates current user connect errors attempts at specific data source.
     *
     * @param smDataSourceId SM(Security Manager Module) DataSource Id
     * @param smDataSourceName SM DataSource name
     * @return True if current user data source access is blocked (too many errors occurred
     * while connecting to the specified data source during specific period of time)
     * @throws DBException Failed to check
     */
    boolean validateCurrentUserDataSourceConnectErrorAttempts(String smDataSourceId, String smDataSourceName)
            throws DBException;

}
