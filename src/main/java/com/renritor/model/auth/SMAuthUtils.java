/*
 * Static helpers for finding auth sessions and reading credential data from them.
 * getPrimarySession resolves a workspace's primary auth space to its session and throws when
 * either is missing. findSessionPersistent tries the project context first, then falls back to the
 * workspace, and returns null quietly. The credential readers walk each SMAuthInfo's auth data,
 * whose values may be attribute maps, and return the first match.
 * updateSessionCredentialsFromSession passes the work to a federated provider adapted from the
 * running application.
 */
package com.renritor.model.auth;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMAuthConfigurationReference;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMAuthSpace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.auth.SMSessionPersistent;
import org.jkiss.dbeaver.model.auth.SMSessionWithAuth;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class SMAuthUtils {

    /**
     * Throws DBException when the workspace has no primary auth space or that space has no
     * session, so a non-null session is always returned.
     */
    public static SMSession getPrimarySession(DBRProgressMonitor monitor, DBPWorkspace workspace) throws DBException {
        SMSessionContext authContext = workspace.getAuthContext();
        SMAuthSpace primaryAuthSpace = authContext.getPrimaryAuthSpace();
        if (primaryAuthSpace == null) {
            throw new DBException("No primary auth space in global auth context");
        }
        SMSession primarySession = authContext.getSpaceSession(monitor, primaryAuthSpace, false);
        if (primarySession == null) {
            throw new DBException("No primary auth session found");
        }
        return primarySession;
    }

    /**
     * Finds primary session for specified project. If not found then uses global context
     */
    public static SMSessionPersistent findSessionPersistent(DBRProgressMonitor monitor, DBPProject project) throws DBException {
        SMSessionContext projectAuthContext = project.getSessionContext();
        SMAuthSpace projectPrimaryAuthSpace = projectAuthContext.getPrimaryAuthSpace();
        SMSession session = null;
        // When the project has no primary auth space, the project lookup is skipped, the session
        // stays null, and the workspace is tried next with the workspace itself passed as the auth
        // space.
        if (projectPrimaryAuthSpace != null) {
            session = project.getSessionContext().getSpaceSession(monitor, projectPrimaryAuthSpace, false);
        }
        if (session == null) {
            DBPWorkspace workspace = project.getWorkspace();
            session = workspace.getAuthContext().getSpaceSession(monitor, workspace, false);
        }
        // A session that is found but is not SMSessionPersistent gives null, the same as finding
        // none.
        if (session instanceof SMSessionPersistent sessionPersistent) {
            return sessionPersistent;
        }
        return null;
    }

    /**
     * Scans every auth info and every auth data value that is a Map, returning the first non-null
     * value stored under attribute. A session that is not SMSessionWithAuth, or a key that is
     * absent everywhere, gives null. When several maps hold the key, the iteration order of the
     * auth data decides which value wins.
     */
    public static Object findAuthAttribute(SMSession session, String attribute) throws DBException {
        if (session instanceof SMSessionWithAuth sessionWithAuth) {
            for (SMAuthInfo authInfo : sessionWithAuth.getAuthInfos()) {
                for (Object authData : authInfo.getAuthData().values()) {
                    if (authData instanceof Map<?, ?> adm) {
                        Object authValue = adm.get(attribute);
                        if (authValue != null) {
                            return authValue;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Resolves through the project's workspace, not through the project's own session context as
     * findSessionPersistent does.
     */
    public static SMSession getPrimarySession(DBRProgressMonitor monitor, DBPProject project) throws DBException {
        return getPrimarySession(monitor, project.getWorkspace());
    }

    public static Map<String, Object> getCredentialsFromSession(SMSession mainSession, String providerId) {
        // When the session cannot be adapted to SMSessionRemote, or has no auth info list, the
        // result is null.
        SMSessionRemote sessionRemote = DBUtils.getAdapter(SMSessionRemote.class, mainSession);
        if (sessionRemote != null) {
            List<SMAuthInfo> subAuthList = sessionRemote.getAuthInfos();
            if (subAuthList != null) {
                for (SMAuthInfo sai : subAuthList) {
                    Map<String, Object> creds = getProviderCredentialsFromAuthInfo(sai, providerId);
                    if (creds != null) {
                        return creds;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first auth data entry whose configuration reference names providerId and whose
     * value is a Map, cast unchecked to String keys; returns null if there is none.
     */
    private static Map<String, Object> getProviderCredentialsFromAuthInfo(SMAuthInfo info, String providerId) {
        Map<SMAuthConfigurationReference, Object> authData = info.getAuthData();
        for (Map.Entry<SMAuthConfigurationReference, Object> entry : authData.entrySet()) {
            if (providerId.equals(entry.getKey().getAuthProviderId()) && entry.getValue() instanceof Map) {
                return (Map<String, Object>) entry.getValue();
            }
        }
        return null;
    }

    /**
     * The federated provider is looked up from the current workbench application on each call, so
     * the outcome depends on which application is running.
     */
    public static boolean updateSessionCredentialsFromSession(DBRProgressMonitor monitor, String authContextType, String authSpaceTitle, SMSessionAuthCredentials credentials) throws DBException {
        SMFederatedAuthProvider federatedAuthProvider = DBUtils.getAdapter(SMFederatedAuthProvider.class, DBWorkbench.getPlatform().getApplication());
        if (federatedAuthProvider == null) {
            // No federated auth provider, credentials can't be updated
            return false;
        }
        return federatedAuthProvider.updateFederatedCredentialsFromSession(monitor, authContextType, authSpaceTitle, credentials);
    }

    /**
     * Returns the value under the user.attributes key cast to a map, or null when the key is
     * absent; a value that is not a Map throws ClassCastException at the cast.
     */
    public static Map<String, Object> getCustomAuthAttributes(Map<String, Object> authAttrs) {
        Object attrs = authAttrs.get(FederatedAccessConstants.AUTH_ATTR_ATTRS);
        if (attrs != null) {
            return (Map<String, Object>) attrs;
        }
        return null;
    }

}
