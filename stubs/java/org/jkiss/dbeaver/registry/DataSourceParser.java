// Stand-in for the host platform's DataSourceParser: only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * Reads the data sources configuration of a registry.
 */
public interface DataSourceParser {

    /**
     * Reads the data sources of the configuration text into the results.
     */
    void parseDataSources(String configuration, DataSourceParseResults parseResults) throws DBException;

    /**
     * What one save works with: the secret controller that keeps the passwords (null: none kept).
     */
    class ContextParameters {
        private final DBSSecretController secretController;

        public ContextParameters(DBSSecretController secretController) {
            this.secretController = secretController;
        }

        public DBSSecretController getSecretController() {
            return secretController;
        }
    }
}
