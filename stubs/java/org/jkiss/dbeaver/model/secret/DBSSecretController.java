// Stand-in for the host platform's DBSSecretController: only the members this plug-in calls.
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.DBException;

/**
 * Keeps secret values by id. Values set are kept for good once {@link #flushChanges()} is called.
 */
public interface DBSSecretController {

    /**
     * The application's secret controller that the host set, or null when it set none.
     */
    static DBSSecretController getGlobalSecretControllerOrNull() throws DBException {
        return GlobalHolder.controller;
    }

    /**
     * Called by the host to set (or, with null, to clear) the application's secret controller.
     */
    static void setGlobalSecretController(DBSSecretController controller) {
        GlobalHolder.controller = controller;
    }

    /**
     * The value of the current user's secret, or null.
     */
    String getPrivateSecretValue(String secretId) throws DBException;

    /**
     * Sets the current user's secret; null removes it.
     */
    void setPrivateSecretValue(String secretId, String secretValue) throws DBException;

    void flushChanges() throws DBException;

    final class GlobalHolder {
        private static volatile DBSSecretController controller;

        private GlobalHolder() {
        }
    }
}
