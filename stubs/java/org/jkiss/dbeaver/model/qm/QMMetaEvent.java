// Stand-in for the host platform's QMMetaEvent: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

public class QMMetaEvent {
}
