// Stand-in for the host platform's DBRProgressMonitor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void done();

    boolean isCanceled();
}
