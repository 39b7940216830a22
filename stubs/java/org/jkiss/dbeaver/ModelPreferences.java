// Stand-in for the host platform's ModelPreferences: only the members this plug-in calls.
package org.jkiss.dbeaver;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public final class ModelPreferences {

    private ModelPreferences() {
    }

    /**
     * The model preferences live in the platform's preference store.
     */
    public static DBPPreferenceStore getPreferences() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }
}
