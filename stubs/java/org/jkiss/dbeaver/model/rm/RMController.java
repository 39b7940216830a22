// Stand-in for the host platform's RMController: only the members this plug-in calls.
package org.jkiss.dbeaver.model.rm;

import org.jkiss.dbeaver.DBException;

/**
 * The resource manager: keeps the data sources configuration of its projects.
 */
public interface RMController {

    /**
     * The project's data sources configuration, or null when none was saved.
     */
    String getProjectDataSources(String projectId) throws DBException;

    void updateProjectDataSources(String projectId, String configuration) throws DBException;
}
