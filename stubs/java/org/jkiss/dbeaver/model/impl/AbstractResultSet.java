// Stand-in for the host platform's AbstractResultSet: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

/**
 * Keeps the session and the statement that produced the rows. The session is taken as a plain
 * DBCSession because callers pass their statement's session.
 */
public abstract class AbstractResultSet<SESSION extends DBCSession, STATEMENT extends DBCStatement> implements DBCResultSet {

    protected final SESSION session;
    protected final STATEMENT statement;

    @SuppressWarnings("unchecked")
    protected AbstractResultSet(DBCSession session, STATEMENT statement) {
        this.session = (SESSION) session;
        this.statement = statement;
    }
}
