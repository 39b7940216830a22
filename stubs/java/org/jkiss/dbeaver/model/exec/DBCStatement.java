// Stand-in for the host platform's DBCStatement: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

public interface DBCStatement {

    DBCSession getSession();
}
