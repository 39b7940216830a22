/*
 * Holds the shared metadata key names for a user's first and last name.
 */
package com.renritor.model.auth;

public interface SMStandardMeta {

    String META_FIRST_NAME = "firstName";
    String META_LAST_NAME = "lastName";
    
}
