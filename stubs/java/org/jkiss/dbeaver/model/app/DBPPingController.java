// Stand-in for the host platform's DBPPingController: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

/**
 * Base of the remote controllers that answer a ping; nothing here pings one.
 */
public interface DBPPingController {
}
