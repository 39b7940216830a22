// Stand-in for the host platform's workspace: a folder, its auth context and its user's realm permissions.
package org.jkiss.dbeaver.registry;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * A workspace folder with its metadata folder, an auth context in which the workspace is an auth
 * space, the realm permissions its user was granted (none until set) and whether secret
 * providers are enabled (yes until set).
 */
public class LocalWorkspace implements DBPWorkspace {

    private static final Log log = Log.getLog(LocalWorkspace.class);

    private final Path workspaceFolder;
    private final SMSessionContext authContext;
    private final Set<String> realmPermissions = new CopyOnWriteArraySet<>();
    private volatile boolean enabledSecretProviders = true;

    public LocalWorkspace(Path workspaceFolder, SMSessionContext authContext) {
        this.workspaceFolder = workspaceFolder;
        this.authContext = authContext;
    }

    @Override
    public Path getMetadataFolder() {
        return GeneralUtils.getMetadataFolder(workspaceFolder);
    }

    @Override
    public SMSessionContext getAuthContext() {
        return authContext;
    }

    @Override
    public SMSession getWorkspaceSession() {
        try {
            return authContext.getSpaceSession(new VoidProgressMonitor(), this, false);
        } catch (DBException e) {
            log.debug("Error getting workspace session", e);
            return null;
        }
    }

    @Override
    public boolean hasRealmPermission(String permission) {
        return realmPermissions.contains(permission);
    }

    public void setRealmPermissions(Collection<String> permissions) {
        realmPermissions.clear();
        realmPermissions.addAll(permissions);
    }

    @Override
    public boolean isEnabledSecretProviders() {
        return enabledSecretProviders;
    }

    public void setEnabledSecretProviders(boolean enabledSecretProviders) {
        this.enabledSecretProviders = enabledSecretProviders;
    }
}
