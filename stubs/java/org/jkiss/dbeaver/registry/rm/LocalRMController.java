// Stand-in for a plain resource manager of the host platform: project data sources kept as files in a folder.
package org.jkiss.dbeaver.registry.rm;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.registry.LocalConfigurationController;

/**
 * Keeps each project's data sources configuration in {@code <root>/<project id>/data-sources.json}.
 */
public class LocalRMController implements RMController {

    private static final String DATA_SOURCES_FILE_NAME = "data-sources.json";

    private final Path rootFolder;

    public LocalRMController(Path rootFolder) {
        this.rootFolder = rootFolder;
    }

    @Override
    public String getProjectDataSources(String projectId) throws DBException {
        return new LocalConfigurationController(rootFolder.resolve(projectId)).loadConfigurationFile(DATA_SOURCES_FILE_NAME);
    }

    @Override
    public void updateProjectDataSources(String projectId, String configuration) throws DBException {
        new LocalConfigurationController(rootFolder.resolve(projectId)).saveConfigurationFile(DATA_SOURCES_FILE_NAME, configuration);
    }
}
