// Stand-in for the host platform's DBPObjectController: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Base of the host's controllers.
 */
public interface DBPObjectController {
}
