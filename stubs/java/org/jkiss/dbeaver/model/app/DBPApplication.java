// Stand-in for the host platform's DBPApplication: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

/**
 * The running application.
 */
public interface DBPApplication {

    /**
     * True when several users share this application (a server).
     */
    boolean isMultiuser();

    /**
     * True when the application keeps its configuration on a remote server.
     */
    boolean isDistributed();

    /**
     * An id of this run of the application.
     */
    String getApplicationRunId();

    /**
     * The folder of the workspace the application works in; null when it has none.
     */
    Path getDefaultWorkingFolder();
}
