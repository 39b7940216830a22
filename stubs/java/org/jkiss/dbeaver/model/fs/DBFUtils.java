// Stand-in for the host platform's DBFUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.model.fs;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public final class DBFUtils {

    private DBFUtils() {
    }

    /**
     * An absolute path as it is, a file: URI as its path, anything else relative to the project's
     * folder (or to the current folder without a project).
     */
    public static Path resolvePathFromString(DBRProgressMonitor monitor, DBPProject project, String pathOrUri) throws DBException {
        try {
            if (pathOrUri.regionMatches(true, 0, "file:", 0, "file:".length())) {
                return Path.of(new URI(pathOrUri));
            }
            Path path = Path.of(pathOrUri);
            if (path.isAbsolute()) {
                return path;
            }
            if (project == null) {
                return path.toAbsolutePath();
            }
            return project.getAbsolutePath().resolve(path);
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new DBException("Invalid path '" + pathOrUri + "': " + e.getMessage(), e);
        }
    }
}
