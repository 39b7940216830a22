/*
 * Contract for plugin extensions that contribute scopes; the registry instantiates each one and
 * merges its list.
 */
package com.renritor.model.auth.oauth;

import java.util.List;

public interface OAuthScopeProvider {
    List<OAuthScope> getScopes();
}
