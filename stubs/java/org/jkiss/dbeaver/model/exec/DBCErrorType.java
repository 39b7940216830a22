// Stand-in for the host platform's error kind that DBExecUtils.discoverErrorType gives: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

public enum DBCErrorType {
    NORMAL,
    CONNECTION_LOST
}
