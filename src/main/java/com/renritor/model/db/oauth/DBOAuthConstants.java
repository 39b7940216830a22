/*
 * String constants shared by the OAuth flow: a relative callback path, session and runtime
 * attribute keys, and a default authority host that three endpoint templates are built from.
 */
package com.renritor.model.db.oauth;

public class DBOAuthConstants {
    public static final String OAUTH_CALLBACK_ENDPOINT = "/api/oauth/callback";

    public static final String SESSION_ATTR_OAUTH_CODE = "oauth-code";

    public static final String RUNTIME_ATTR_OAUTH_TOKENS = "oauth_tokens";

    public static final String ENTRA_DEFAULT_AUTHORITY_HOST = "https://login.microsoftonline.com";

    /**
     * Each template takes one %s argument through String.format, placed as the first path segment
     * after the host.
     */
    public static final String ENTRA_DEFAULT_DEVICE_CODE_ENDPOINT_TEMPLATE = ENTRA_DEFAULT_AUTHORITY_HOST + "/%s/oauth2/v2.0/devicecode";

    public static final String ENTRA_DEFAULT_AUTHORIZATION_ENDPOINT_TEMPLATE = ENTRA_DEFAULT_AUTHORITY_HOST + "/%s/oauth2/v2.0/authorize";

    public static final String ENTRA_DEFAULT_TOKEN_ENDPOINT_TEMPLATE = ENTRA_DEFAULT_AUTHORITY_HOST + "/%s/oauth2/v2.0/token";

}
