/*
 * Pairs a global permission id with an on/off flag. Both values are fixed in the constructor and
 * are only read afterwards.
 */
package com.renritor.model.sm.permissions;

import org.jkiss.code.NotNull;

/**
 * A global permission set on or off.
 */
public class SMGlobalPermission {

    private final String id;
    private final boolean enabled;

    public SMGlobalPermission(@NotNull String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    @NotNull
    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
