// Stand-in for the host platform's SMSessionWithAuth: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

import java.util.List;

public interface SMSessionWithAuth extends SMSession {

    List<SMAuthInfo> getAuthInfos();
}
