/*
 * Immutable holder pairing an authorization role name with that role's enabled and disabled user
 * counts; values are stored as given, with no check on sign or on their totals.
 */
package com.renritor.model.sm;

public class SMUserRoleStatistics {

    private final String authRole;
    private final int enabled;
    private final int disabled;

    public SMUserRoleStatistics(String authRole, int enabled, int disabled) {
        this.authRole = authRole;
        this.enabled = enabled;
        this.disabled = disabled;
    }

    public String getAuthRole() {
        return authRole;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getDisabled() {
        return disabled;
    }
}
