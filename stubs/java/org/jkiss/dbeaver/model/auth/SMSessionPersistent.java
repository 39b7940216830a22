// Stand-in for the host platform's SMSessionPersistent: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

public interface SMSessionPersistent extends SMSession {
}
