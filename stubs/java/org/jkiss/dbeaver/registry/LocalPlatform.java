// Stand-in for the host platform: its application, workspace, preference store and configuration controller.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.app.DBConfigurationController;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/**
 * The platform the host builds; its configuration files are kept in the workspace's metadata
 * folder.
 */
public class LocalPlatform implements DBPPlatform {

    private final DBPApplication application;
    private final DBPWorkspace workspace;
    private final DBPPreferenceStore preferenceStore;
    private final DBConfigurationController configurationController;

    public LocalPlatform(DBPApplication application, DBPWorkspace workspace, DBPPreferenceStore preferenceStore) {
        this.application = application;
        this.workspace = workspace;
        this.preferenceStore = preferenceStore;
        this.configurationController = new LocalConfigurationController(workspace.getMetadataFolder());
    }

    @Override
    public DBPApplication getApplication() {
        return application;
    }

    @Override
    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    @Override
    public DBConfigurationController getConfigurationController() {
        return configurationController;
    }
}
