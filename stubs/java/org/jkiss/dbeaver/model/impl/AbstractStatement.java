// Stand-in for the host platform's AbstractStatement: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractStatement<SESSION extends DBCSession> implements DBCStatement {

    protected final SESSION session;

    protected AbstractStatement(SESSION session) {
        this.session = session;
    }

    @Override
    public SESSION getSession() {
        return session;
    }
}
