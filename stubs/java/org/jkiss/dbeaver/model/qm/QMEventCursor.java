// Stand-in for the host platform's QMEventCursor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

public interface QMEventCursor {
}
