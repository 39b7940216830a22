// Stand-in for a plain resource manager of the host platform: project data sources kept as files in a folder.
package org.jkiss.dbeaver.registry.rm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMController;

/**
 * Keeps each project's data sources configuration in {@code <root>/<project id>/data-sources.json}.
 */
public class LocalRMController implements RMController {

    private final Path rootFolder;

    public LocalRMController(Path rootFolder) {
        this.rootFolder = rootFolder;
    }

    @Override
    public String getProjectDataSources(String projectId) throws DBException {
        Path file = getDataSourcesFile(projectId);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error reading data sources of project " + projectId, e);
        }
    }

    @Override
    public void updateProjectDataSources(String projectId, String configuration) throws DBException {
        Path file = getDataSourcesFile(projectId);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, configuration, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error saving data sources of project " + projectId, e);
        }
    }

    private Path getDataSourcesFile(String projectId) {
        return rootFolder.resolve(projectId).resolve("data-sources.json");
    }
}
