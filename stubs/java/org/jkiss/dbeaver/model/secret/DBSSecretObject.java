// Stand-in for the host platform's DBSSecretObject: only the members this plug-in calls.
package org.jkiss.dbeaver.model.secret;

/**
 * An object that has secrets (a data source container).
 */
public interface DBSSecretObject {
}
