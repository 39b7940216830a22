/*
 * Base for statements that read documents: on top of AbstractStatement's session handling, each
 * subclass must report the entity its results are read from.
 */
package com.renritor.model.document.exec;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.AbstractStatement;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public abstract class DocumentReadStatement<SESSION extends DBCSession> extends AbstractStatement<SESSION> {

    public DocumentReadStatement(SESSION session) {
        super(session);
    }

    public abstract DBSEntity getSourceEntity();

}
