// Stand-in for the host platform's DBAAuthCredentials: only the members this plug-in calls.
package org.jkiss.dbeaver.model.access;

/**
 * Credentials that an auth model loads for a connection.
 */
public interface DBAAuthCredentials {
}
