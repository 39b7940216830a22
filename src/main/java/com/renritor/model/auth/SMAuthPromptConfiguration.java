/*
 * Records the choices made while prompting for credentials and is passed as a JAAS Callback. It
 * keeps server API info and a fixed array of provider descriptors, plus mutable selected provider,
 * profile and custom configuration IDs, a credentials map, a title and a main session. Selected
 * IDs are resolved only when asked for: getSelectedProvider matches against the array,
 * getSelectedProfile builds on that provider, and getSelectedCustomConfiguration searches every
 * provider. An ID that matches nothing makes these resolvers return null instead of failing.
 */
package com.renritor.model.auth;

import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;

import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.security.SMAuthCredentialsProfile;
import org.jkiss.dbeaver.model.security.SMAuthProviderCustomConfiguration;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.utils.CommonUtils;

/**
 * Configuration to prompt user with auth credentials
 */
public class SMAuthPromptConfiguration implements Callback {
    private final SMServerAPI apiInfo;
    private final SMAuthProviderDescriptor[] providers;
    private String selectedProviderId;
    private String selectedProfileId;
    private String selectedConfigurationId;
    private Map<String, Object> authCredentials;
    private String authTitle;

    private SMSession mainSession;

    public SMAuthPromptConfiguration(
        SMServerAPI apiInfo,
        SMAuthProviderDescriptor[] providers,
        String defaultProviderId,
        Map<String, Object> authCredentials)
    {
        this.apiInfo = apiInfo;
        this.providers = providers;
        // The default provider ID becomes the initial selection; the profile and configuration IDs
        // start as null.
        this.selectedProviderId = defaultProviderId;
        this.authCredentials = authCredentials;
    }

    public SMServerAPI getApiInfo() {
        return apiInfo;
    }

    public SMAuthProviderDescriptor[] getProviders() {
        return providers;
    }

    /**
     * Linear search by ID: the first descriptor whose ID equals selectedProviderId wins, and null
     * is returned when none match, including when the selected ID is null.
     */
    public SMAuthProviderDescriptor getSelectedProvider() {
        for (SMAuthProviderDescriptor provider : providers) {
            if (provider.getId().equals(selectedProviderId)) {
                return provider;
            }
        }
        return null;
    }

    public String getSelectedProviderId() {
        return selectedProviderId;
    }

    public void setSelectedProviderId(String selectedProviderId) {
        this.selectedProviderId = selectedProviderId;
    }

    /**
     * Returns null when no provider is selected or the provider has no profiles. With exactly one
     * profile, that profile is returned whatever selectedProfileId holds: a provider with the list
     * [p1] yields p1 even when selectedProfileId is null. Otherwise the profile with the matching
     * ID is returned, or null.
     */
    public SMAuthCredentialsProfile getSelectedProfile() {
        SMAuthProviderDescriptor provider = getSelectedProvider();
        if (provider == null) {
            return null;
        }
        List<SMAuthCredentialsProfile> profiles = provider.getCredentialProfiles();
        if (CommonUtils.isEmpty(profiles)) {
            return null;
        } else if (profiles.size() == 1) {
            return profiles.get(0);
        }
        for (SMAuthCredentialsProfile profile : profiles) {
            if (profile.getId().equals(selectedProfileId)) {
                return profile;
            }
        }
        return null;
    }

    public String getSelectedProfileId() {
        return selectedProfileId;
    }

    public void setSelectedProfileId(String selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    /**
     * Searches the custom configurations of all providers, not only the selected one, and returns
     * the first ID match. A null selected ID returns null at once, and providers with a null
     * configuration list are skipped.
     */
    public SMAuthProviderCustomConfiguration getSelectedCustomConfiguration() {
        if (selectedConfigurationId == null) {
            return null;
        }
        for (SMAuthProviderDescriptor ap : providers) {
            if (ap.getCustomConfigurations() != null) {
                for (SMAuthProviderCustomConfiguration cc : ap.getCustomConfigurations()) {
                    if (cc.getId().equals(selectedConfigurationId)) {
                        return cc;
                    }
                }
            }
        }
        return null;
    }

    public String getSelectedConfigurationId() {
        return selectedConfigurationId;
    }

    public void setSelectedConfigurationId(String selectedConfigurationId) {
        this.selectedConfigurationId = selectedConfigurationId;
    }

    public Map<String, Object> getAuthCredentials() {
        return authCredentials;
    }

    public void setAuthCredentials(Map<String, Object> authCredentials) {
        this.authCredentials = authCredentials;
    }

    public SMSession getMainSession() {
        return mainSession;
    }

    public void setMainSession(SMSession mainSession) {
        this.mainSession = mainSession;
    }

    public String getAuthTitle() {
        return authTitle;
    }

    public void setAuthTitle(String authTitle) {
        this.authTitle = authTitle;
    }
}
