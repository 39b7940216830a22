// Stand-in for the host platform's DBPPlatform: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/**
 * What the host gives the plug-in: its application, workspace, preferences and configuration
 * files.
 */
public interface DBPPlatform {

    DBPApplication getApplication();

    DBPWorkspace getWorkspace();

    DBPPreferenceStore getPreferenceStore();

    DBConfigurationController getConfigurationController();
}
