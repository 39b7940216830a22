/*
 * Extends DBAAuthCredentials with one boolean flag, isSessionCredentials.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;

public interface SMSessionAuthCredentials extends DBAAuthCredentials {

    boolean isSessionCredentials();
}
