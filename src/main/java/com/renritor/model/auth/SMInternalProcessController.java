/*
 * Declares two brute-force protection actions: blocking a user by ID, and locking a subject of a
 * given type against a particular object.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;

public interface SMInternalProcessController {

    void blockUserByBruteForceProtection(String userId) throws DBException;

    void lockSubjectByBruteForceProtection(
        String subjectId,
        String subjectType,
        SMObjectType objectType,
        String objectId) throws DBException;
}
