/*
 * Defines string keys for federated auth data; SMAuthUtils reads the user.attributes key to pull
 * out a nested map of custom attributes.
 */
package com.renritor.model.auth;

public class FederatedAccessConstants {

    public static final String AUTH_ATTR_USERID = "user.email";
    public static final String AUTH_ATTR_ATTRS = "user.attributes";
    public static final String AUTH_ATTR_ACCESS_TOKEN = "access-token";
    public static final String AUTH_ATTR_JWT_TOKEN = "jwt-token";
    public static final String AUTH_ATTR_REFRESH_TOKEN = "refresh-token";

}
