/*
 * Implements SMAuthAccessToken as an immutable holder: the constructor stores value, type, scope
 * and lifetime in final fields, and each getter returns its field unchanged.
 */
package com.renritor.model.auth;

public class OpenIdTokenAdapter implements SMAuthAccessToken {

    private final String tokenValue;
    private final String tokenType;
    private final String tokenScope;
    private final long tokenLifetime;

    /**
     * Protected, so instances come from subclasses or classes in this package; all four values are
     * stored as given, with no validation.
     */
    protected OpenIdTokenAdapter(String tokenValue, String tokenType, String tokenScope, long tokenLifetime) {
        this.tokenValue = tokenValue;
        this.tokenType = tokenType;
        this.tokenScope = tokenScope;
        this.tokenLifetime = tokenLifetime;
    }

    @Override
    public String getTokenValue() {
        return tokenValue;
    }

    @Override
    public String getTokenType() {
        return tokenType;
    }

    @Override
    public String getTokenScope() {
        return tokenScope;
    }

    @Override
    public long getTokenLifetime() {
        return tokenLifetime;
    }
}
