/*
 * Gives access to the current security manager session.
 */
package com.renritor.model.security;

import org.jkiss.dbeaver.model.auth.SMSession;

public interface SMSessionProvider {

    SMSession getSmSession();

}
