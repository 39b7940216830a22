// Stand-in for the host platform's QMAdminCursorFilter: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.filters;

public class QMAdminCursorFilter {
}
