// Stand-in for the host platform's SMAuthProviderDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.security;

import java.util.List;

/**
 * An auth provider with its credential profiles and its custom configurations (either may be
 * null).
 */
public class SMAuthProviderDescriptor {
    private final String id;
    private final List<SMAuthCredentialsProfile> credentialProfiles;
    private final List<SMAuthProviderCustomConfiguration> customConfigurations;

    public SMAuthProviderDescriptor(
        String id,
        List<SMAuthCredentialsProfile> credentialProfiles,
        List<SMAuthProviderCustomConfiguration> customConfigurations
    ) {
        this.id = id;
        this.credentialProfiles = credentialProfiles;
        this.customConfigurations = customConfigurations;
    }

    public String getId() {
        return id;
    }

    public List<SMAuthCredentialsProfile> getCredentialProfiles() {
        return credentialProfiles;
    }

    public List<SMAuthProviderCustomConfiguration> getCustomConfigurations() {
        return customConfigurations;
    }
}
