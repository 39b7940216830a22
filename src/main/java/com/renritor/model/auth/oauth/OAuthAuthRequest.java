/*
 * Carries one stored authorization request, looked up and deleted by its code, with its PKCE
 * challenge and creation time.
 */
package com.renritor.model.auth.oauth;

import java.time.Instant;

public record OAuthAuthRequest(
    String code,
    String clientId,

    String redirectUri,
    String scope,
    String state,
    String smAccessToken,
    String codeChallenge,
    String codeChallengeMethod,

    Instant createTime
) {
}
