// Stand-in for the host platform's DBWorkbench: only the members this plug-in calls, plus the setter the host uses.
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.model.app.DBPPlatform;

public final class DBWorkbench {

    private static volatile DBPPlatform platform;

    private DBWorkbench() {
    }

    /**
     * Called by the host once it has built its platform.
     */
    public static void setPlatform(DBPPlatform hostPlatform) {
        platform = hostPlatform;
    }

    public static DBPPlatform getPlatform() {
        DBPPlatform current = platform;
        if (current == null) {
            throw new IllegalStateException("The host has not set a platform");
        }
        return current;
    }
}
