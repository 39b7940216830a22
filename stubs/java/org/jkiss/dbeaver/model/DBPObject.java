// Stand-in for the host platform's DBPObject: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Marker of the host's model objects.
 */
public interface DBPObject {
}
