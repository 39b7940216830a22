// Stand-in for the host platform's SMAuthConfigurationReference: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

import java.util.Objects;

/**
 * Names an auth provider and, optionally, one of its configurations. Used as a map key.
 */
public class SMAuthConfigurationReference {
    private final String authProviderId;
    private final String authProviderConfigurationId;

    public SMAuthConfigurationReference(String authProviderId, String authProviderConfigurationId) {
        this.authProviderId = authProviderId;
        this.authProviderConfigurationId = authProviderConfigurationId;
    }

    public String getAuthProviderId() {
        return authProviderId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SMAuthConfigurationReference that
            && Objects.equals(authProviderId, that.authProviderId)
            && Objects.equals(authProviderConfigurationId, that.authProviderConfigurationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authProviderId, authProviderConfigurationId);
    }
}
