// Stand-in for the host platform's SMAuthProviderCustomConfiguration: only the members this plug-in calls.
package org.jkiss.dbeaver.model.security;

public class SMAuthProviderCustomConfiguration {
    private final String id;

    public SMAuthProviderCustomConfiguration(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
