/*
 * One OAuth scope, named by group plus label and flagged as default or not.
 */
package com.renritor.model.auth.oauth;

public record OAuthScope(
    String group,
    String label,
    boolean isDefault
) {
    /**
     * Joins group and label with a colon, e.g. group "db" and label "read" give "db:read".
     */
    public String fullName() {
        return this.group + ":" + this.label;
    }
}
