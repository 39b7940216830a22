// Stand-in for the host platform's DBSObjectFilter: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * A filter of a navigator folder. A user filter belongs to one user; the others apply to all users.
 */
public class DBSObjectFilter {

    private boolean enabled = true;
    private boolean userFilter;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUserFilter() {
        return userFilter;
    }

    public void setUserFilter(boolean userFilter) {
        this.userFilter = userFilter;
    }
}
