/*
 * Query manager event filter that lets every event through and rejects none.
 */
package com.renritor.model.qm;

import org.jkiss.dbeaver.model.qm.QMEvent;
import org.jkiss.dbeaver.model.qm.QMEventFilter;

public class QMAcceptAllEventFilter implements QMEventFilter {
    @Override
    public boolean accept(QMEvent event) {
        return true;
    }
}
