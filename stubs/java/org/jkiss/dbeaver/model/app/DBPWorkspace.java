// Stand-in for the host platform's DBPWorkspace: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.auth.SMAuthSpace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;

/**
 * The workspace: its folder, its auth context (the workspace is an auth space of it) and what
 * its user may do.
 */
public interface DBPWorkspace extends SMAuthSpace {

    /**
     * The folder where the workspace keeps its own files.
     */
    Path getMetadataFolder();

    SMSessionContext getAuthContext();

    /**
     * The session of the workspace in its auth context, or null.
     */
    SMSession getWorkspaceSession();

    boolean hasRealmPermission(String permission);

    boolean isEnabledSecretProviders();
}
