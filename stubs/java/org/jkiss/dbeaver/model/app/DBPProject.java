// Stand-in for the host platform's DBPProject: only the members this plug-in calls.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.auth.SMSessionContext;

/**
 * A project of the workspace: a folder with its data sources.
 */
public interface DBPProject {

    String getId();

    Path getAbsolutePath();

    DBPWorkspace getWorkspace();

    SMSessionContext getSessionContext();

    DBPDataSourceRegistry getDataSourceRegistry();
}
