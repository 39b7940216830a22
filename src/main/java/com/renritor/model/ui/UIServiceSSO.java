/*
 * Declares one operation for showing a single sign-on popup for a URI, auth type string and
 * future.
 */
package com.renritor.model.ui;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.jkiss.code.NotNull;

public interface UIServiceSSO {

    void showSingleSignOnPopup(@NotNull URI uri, @NotNull String authType, @NotNull CompletableFuture<Void> future);

}
