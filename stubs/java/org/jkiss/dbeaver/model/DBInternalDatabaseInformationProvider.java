// Stand-in for the host platform's DBInternalDatabaseInformationProvider: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Marker of services that tell about the host's own internal database.
 */
public interface DBInternalDatabaseInformationProvider {
}
