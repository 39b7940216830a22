/*
 * Read-only view of an access token: its value, type, scope and a long lifetime.
 */
package com.renritor.model.auth;

public interface SMAuthAccessToken {

    String getTokenValue();

    String getTokenType();

    String getTokenScope();

    long getTokenLifetime();
}
