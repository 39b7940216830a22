/*
 * Gives access to a security manager controller.
 */
package com.renritor.model.security;

import org.jkiss.dbeaver.model.security.SMController;

public interface SMControllerProvider {
    SMController getSecurityController();
}
