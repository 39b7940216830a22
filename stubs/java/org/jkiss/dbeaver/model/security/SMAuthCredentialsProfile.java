// Stand-in for the host platform's SMAuthCredentialsProfile: only the members this plug-in calls.
package org.jkiss.dbeaver.model.security;

public class SMAuthCredentialsProfile {
    private final String id;

    public SMAuthCredentialsProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
