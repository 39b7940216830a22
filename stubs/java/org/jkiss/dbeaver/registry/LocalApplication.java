// Stand-in for the host platform's application: a single-user application working in a workspace folder.
package org.jkiss.dbeaver.registry;

import java.nio.file.Path;
import java.util.UUID;

import org.jkiss.dbeaver.model.app.DBPApplication;

/**
 * An application working in one workspace folder. Single-user, and not distributed unless set
 * otherwise.
 */
public class LocalApplication implements DBPApplication {

    private final Path workingFolder;
    private final String runId = UUID.randomUUID().toString();
    private boolean distributed;

    public LocalApplication(Path workingFolder) {
        this.workingFolder = workingFolder;
    }

    @Override
    public Path getDefaultWorkingFolder() {
        return workingFolder;
    }

    @Override
    public String getApplicationRunId() {
        return runId;
    }

    @Override
    public boolean isMultiuser() {
        return false;
    }

    @Override
    public boolean isDistributed() {
        return distributed;
    }

    public void setDistributed(boolean distributed) {
        this.distributed = distributed;
    }
}
