// Stand-in for the host platform's configuration controller: configuration files kept in one folder.
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBConfigurationController;

/**
 * Keeps the configuration files in a folder (the workspace's metadata folder).
 */
public class LocalConfigurationController implements DBConfigurationController {

    private final Path folder;

    public LocalConfigurationController(Path folder) {
        this.folder = folder;
    }

    @Override
    public String loadConfigurationFile(String fileName) throws DBException {
        Path file = folder.resolve(fileName);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error reading configuration file " + file, e);
        }
    }

    @Override
    public void saveConfigurationFile(String fileName, String data) throws DBException {
        Path file = folder.resolve(fileName);
        try {
            Files.createDirectories(folder);
            Files.writeString(file, data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error writing configuration file " + file, e);
        }
    }
}
