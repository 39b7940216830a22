// Stand-in for the host platform's DBPApplicationType: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

/**
 * A kind of application. Nothing here names one: a configuration only declares whether it
 * supports a kind.
 */
public enum DBPApplicationType {
}
