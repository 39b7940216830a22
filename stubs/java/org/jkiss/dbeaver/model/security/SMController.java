// Stand-in for the host platform's SMController: only the members this plug-in calls.
package org.jkiss.dbeaver.model.security;

/**
 * Security controller of a workspace. Its abilities come from the interfaces an implementation
 * adds.
 */
public interface SMController {
}
