// Stand-in for the host platform's DBPHiddenObject: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * An object the host leaves out of its views when it is hidden.
 */
public interface DBPHiddenObject {

    boolean isHidden();
}
