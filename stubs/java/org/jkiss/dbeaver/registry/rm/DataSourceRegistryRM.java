// Stand-in for the host platform's DataSourceRegistryRM: only the members this plug-in calls.
package org.jkiss.dbeaver.registry.rm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;

/**
 * A data source registry that keeps its configuration in the resource manager, under the
 * project's id.
 */
public abstract class DataSourceRegistryRM<T extends DataSourceDescriptor> extends DataSourceRegistry<T> {

    private final RMController rmController;

    /**
     * The preference store is the project's; this stand-in reads no preference from it.
     */
    protected DataSourceRegistryRM(DBPProject project, RMController rmController, DBPPreferenceStore preferenceStore) {
        super(project);
        this.rmController = rmController;
    }

    @Override
    protected String readConfiguration() throws DBException {
        return rmController.getProjectDataSources(getProject().getId());
    }

    @Override
    protected void writeConfiguration(String configuration) throws DBException {
        rmController.updateProjectDataSources(getProject().getId(), configuration);
    }
}
