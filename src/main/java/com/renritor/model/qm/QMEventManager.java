/*
 * Contract for persisting a batch of query manager meta events, failing with DBException or
 * SQLException.
 */
package com.renritor.model.qm;

import java.sql.SQLException;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;

/**
 * Query manager events manager
 */
public interface QMEventManager {

    void saveEvents(List<QMMetaEvent> eventList) throws DBException, SQLException;

}
