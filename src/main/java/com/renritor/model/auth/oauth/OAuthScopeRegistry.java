/*
 * Collects OAuth scopes from every extension registered under the scope provider extension point
 * into a lazily created singleton. The constructor instantiates each contributed class, keeps it,
 * and appends its scopes to one flat list that the query methods filter.
 */
package com.renritor.model.auth.oauth;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;

public class OAuthScopeRegistry {
    private static final Log log = Log.getLog(OAuthScopeRegistry.class);

    private static final String EXTENSION_ID = "com.renritor.oauth.scopeProvider";

    private static OAuthScopeRegistry instance = null;
    private final List<OAuthScopeProvider> providers = new ArrayList<>();
    private final List<OAuthScope> allScopes = new ArrayList<>();

    /**
     * A missing extension registry leaves both lists empty instead of throwing.
     */
    private OAuthScopeRegistry() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null) {
            log.warn("Extension registry is not available");
            return;
        }
        IConfigurationElement[] extElements = registry.getConfigurationElementsFor(EXTENSION_ID);

        for (IConfigurationElement ext : extElements) {
            // A failing contribution is logged and skipped so the rest still load; a provider
            // whose getScopes throws stays in providers but adds no scopes.
            try {
                OAuthScopeProvider provider = (OAuthScopeProvider) ext.createExecutableExtension("class");
                providers.add(provider);
                allScopes.addAll(provider.getScopes());
            } catch (Exception ex) {
                log.error("Error loading OAuth scope provider extension: " + ext.getContributor().getName(), ex);
            }
        }
    }

    /**
     * synchronized ensures the first-call construction happens once across threads.
     */
    public static synchronized OAuthScopeRegistry getInstance() {
        if (instance == null) {
            instance = new OAuthScopeRegistry();
        }
        return instance;
    }

    /**
     * Returns the internal list itself; scopes from different providers are not deduplicated.
     */
    public List<OAuthScope> getAllScopes() {
        return allScopes;
    }

    public List<OAuthScope> getDefaultScopes() {
        return allScopes.stream().filter(OAuthScope::isDefault).toList();
    }

    public List<OAuthScope> getScopes(String group) {
        // Group matching ignores case; an unknown or null group yields an empty list.
        return allScopes.stream().filter(scope -> scope.group().equalsIgnoreCase(group)).toList();
    }
}
