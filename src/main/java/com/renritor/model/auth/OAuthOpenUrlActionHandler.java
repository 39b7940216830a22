/*
 * Declares one callback that receives a title and a URL to act on.
 */
package com.renritor.model.auth;

public interface OAuthOpenUrlActionHandler {
    void handleAction(String title, String url);

}
