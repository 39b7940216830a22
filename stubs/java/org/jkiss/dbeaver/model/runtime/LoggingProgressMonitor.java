// Stand-in for the host platform's LoggingProgressMonitor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.Log;

/**
 * Writes task progress to the debug log and never reports cancellation.
 */
public class LoggingProgressMonitor implements DBRProgressMonitor {

    private final Log log;

    public LoggingProgressMonitor(Log log) {
        this.log = log;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        log.debug("Task started: " + name);
    }

    @Override
    public void subTask(String name) {
        log.debug("\t" + name);
    }

    @Override
    public void done() {
        log.debug("Task done");
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
