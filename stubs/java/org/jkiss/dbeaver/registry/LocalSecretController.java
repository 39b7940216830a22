// Stand-in for the host platform's secret controller: secret values kept in a JSON file (not encrypted).
package org.jkiss.dbeaver.registry;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * Keeps the user's secret values in memory and writes them to its file on
 * {@link #flushChanges()}. The file is plain JSON: this stand-in does not encrypt.
 */
public class LocalSecretController implements DBSSecretController {

    private static final Gson GSON = new Gson();

    private final Path file;
    private final Map<String, String> secrets = new TreeMap<>();

    /**
     * Reads the secrets the file already holds.
     */
    public LocalSecretController(Path file) throws DBException {
        this.file = file;
        if (Files.exists(file)) {
            try {
                Map<String, String> saved = GSON.fromJson(
                    Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
                if (saved != null) {
                    secrets.putAll(saved);
                }
            } catch (IOException | JsonParseException e) {
                throw new DBException("Error reading secrets from " + file, e);
            }
        }
    }

    @Override
    public synchronized String getPrivateSecretValue(String secretId) {
        return secrets.get(secretId);
    }

    @Override
    public synchronized void setPrivateSecretValue(String secretId, String secretValue) {
        if (secretValue == null) {
            secrets.remove(secretId);
        } else {
            secrets.put(secretId, secretValue);
        }
    }

    @Override
    public synchronized void flushChanges() throws DBException {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, GSON.toJson(secrets), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error writing secrets to " + file, e);
        }
    }
}
