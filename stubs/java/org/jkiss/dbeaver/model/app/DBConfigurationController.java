// Stand-in for the host platform's configuration controller (reached through DBPPlatform): only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.DBException;

/**
 * Reads and writes the application's configuration files by name.
 */
public interface DBConfigurationController {

    /**
     * The file's text, or null when there is no such file.
     */
    String loadConfigurationFile(String fileName) throws DBException;

    void saveConfigurationFile(String fileName, String data) throws DBException;
}
