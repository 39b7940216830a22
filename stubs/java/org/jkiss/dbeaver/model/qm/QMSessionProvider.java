// Stand-in for the host platform's QMSessionProvider: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

public interface QMSessionProvider {

    /**
     * The id of the current query-manager session, or null without one.
     */
    String getQueryManagerSessionId();
}
