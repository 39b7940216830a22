// Stand-in for the host platform's SMSessionContext: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Keeps one session per auth space and names the primary auth space.
 */
public class SMSessionContext {
    private SMAuthSpace primaryAuthSpace;
    private final Map<SMAuthSpace, SMSession> sessions = new LinkedHashMap<>();

    public SMAuthSpace getPrimaryAuthSpace() {
        return primaryAuthSpace;
    }

    public void setPrimaryAuthSpace(SMAuthSpace primaryAuthSpace) {
        this.primaryAuthSpace = primaryAuthSpace;
    }

    /**
     * Returns the session added for the space, or null. This stand-in opens no sessions, so
     * {@code open} changes nothing.
     */
    public SMSession getSpaceSession(DBRProgressMonitor monitor, SMAuthSpace space, boolean open) throws DBException {
        return sessions.get(space);
    }

    public void addSession(SMAuthSpace space, SMSession session) {
        sessions.put(space, session);
    }
}
