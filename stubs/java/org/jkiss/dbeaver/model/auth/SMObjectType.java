// Stand-in for the host platform's SMObjectType: only the members this plug-in calls.
package org.jkiss.dbeaver.model.auth;

public enum SMObjectType {
    datasource
}
