/*
 * Describes a registered OAuth client by id, secret, name, redirect URIs and scope.
 */
package com.renritor.model.auth.oauth;

import java.util.List;

public record OAuthClient(
    String clientId,
    String clientSecret,
    String clientName,
    List<String> redirectUris,
    String scope
) {
}
