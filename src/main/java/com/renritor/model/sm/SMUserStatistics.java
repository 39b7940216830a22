/*
 * Immutable snapshot of overall enabled and disabled user counts plus a per-role breakdown; the
 * role list passed in is kept as the same reference and handed back by getRoleStatistics, so
 * changes to it show through.
 */
package com.renritor.model.sm;

import java.util.List;

public class SMUserStatistics {
    private final int  enabled;
    private final int  disabled;
    private final List<SMUserRoleStatistics> roleStatistics;

    public SMUserStatistics(int  enabled, int  disabled, List<SMUserRoleStatistics> roleStatistics) {
        this.enabled = enabled;
        this.disabled = disabled;
        this.roleStatistics = roleStatistics;
    }

    public int  getEnabled() {
        return enabled;
    }

    public int  getDisabled() {
        return disabled;
    }

    public List<SMUserRoleStatistics> getRoleStatistics() {
        return roleStatistics;
    }
}
