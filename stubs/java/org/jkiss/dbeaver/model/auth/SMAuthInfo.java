// Stand-in for the host platform's SMAuthInfo: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Auth data of a session, one entry per auth configuration it was authenticated with.
 */
public class SMAuthInfo {
    private final Map<SMAuthConfigurationReference, Object> authData;

    public SMAuthInfo(Map<SMAuthConfigurationReference, Object> authData) {
        this.authData = new LinkedHashMap<>(authData);
    }

    public Map<SMAuthConfigurationReference, Object> getAuthData() {
        return authData;
    }
}
