/*
 * Supplies the client's origin as a string.
 */
package com.renritor.model.auth;

public interface SMOriginProvider {
    String getClientOrigin();
}
