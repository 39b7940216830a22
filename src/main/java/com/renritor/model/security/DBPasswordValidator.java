package com.renritor.model.security;

import org.jkiss.dbeaver.DBException;

/**
 * Returns normally for an acceptable password, otherwise throws DBException describing the rule
 * that failed.
 */
public interface DBPasswordValidator {
    /**
     * Validates password.
     *
     * @param password Password to validate.
     * @throws DBException Password is invalid.
     */
    void validate(String password) throws DBException;
}
