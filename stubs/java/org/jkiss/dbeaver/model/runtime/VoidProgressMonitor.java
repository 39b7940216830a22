// Stand-in for the host platform's VoidProgressMonitor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {

    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void done() {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
