/*
 * Turns a path string or URI into a NIO Path by reading the project from the caller's context
 * parameters and passing both to DBFUtils, which does the resolution.
 */
package com.renritor.model.internal;

import java.io.IOException;
import java.nio.file.Path;

import org.jkiss.api.NioPathProvider;
import org.jkiss.api.ObjectWithContextParameters;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;

public class RegistryNioPathProvider implements NioPathProvider {

    private static final Log log = Log.getLog(RegistryNioPathProvider.class);

    @NotNull
    @Override
    public Path getPathByStringOrUri(@NotNull ObjectWithContextParameters context, @NotNull String pathOrUri) throws IOException {
        try {
            // A value under this key that is not a DBPProject throws ClassCastException here.
            DBPProject project = (DBPProject) context.getObjectContextParameter("dbeaver.project");
            return DBFUtils.resolvePathFromString(new LoggingProgressMonitor(log), project, pathOrUri);
        } catch (DBException e) {
            // Wrapped because the interface method declares only IOException.
            throw new IOException(e);
        }
    }
}
