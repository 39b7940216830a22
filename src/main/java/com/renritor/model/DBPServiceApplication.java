/*
 * Exposes the id of an application's default service account.
 */
package com.renritor.model;

public interface DBPServiceApplication {

    String getDefaultServiceAccountId();

}
