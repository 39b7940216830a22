// Stand-in for the host platform's SMCredentialsProvider: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

public interface SMCredentialsProvider {
}
