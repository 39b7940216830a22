// Stand-in for the host platform's SMAdminController: only the members this plug-in calls.
package org.jkiss.dbeaver.model.security;

public interface SMAdminController extends SMController {
}
