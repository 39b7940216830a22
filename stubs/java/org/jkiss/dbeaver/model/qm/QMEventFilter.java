// Stand-in for the host platform's QMEventFilter: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

public interface QMEventFilter {

    boolean accept(QMEvent event);
}
