// Stand-in for the host platform's QMEventBrowser: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

public interface QMEventBrowser {
}
