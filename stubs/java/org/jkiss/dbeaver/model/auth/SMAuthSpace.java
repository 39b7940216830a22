// Stand-in for the host platform's SMAuthSpace: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

/**
 * A space that sessions belong to (the workspace, a project).
 */
public interface SMAuthSpace {
}
