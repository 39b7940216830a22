// Stand-in for the host platform's QMEvent: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;

/**
 * A query-manager event about a meta object.
 */
public class QMEvent {
    private final QMMObject object;

    public QMEvent(QMMObject object) {
        this.object = object;
    }

    public QMMObject getObject() {
        return object;
    }
}
