// Stand-in for the host platform's LocalProjectImpl: only the members this plug-in calls.
package org.jkiss.dbeaver.registry.project;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSessionContext;

/**
 * A project in a folder of the workspace; its id is the folder's name. Its data source registry
 * is made by {@link #createDataSourceRegistry()} on first use and loaded from the project's data
 * sources file.
 */
public abstract class LocalProjectImpl implements DBPProject {

    private static final Log log = Log.getLog(LocalProjectImpl.class);

    private final DBPWorkspace workspace;
    private final SMSessionContext sessionContext;
    private final Path projectPath;
    private DBPDataSourceRegistry dataSourceRegistry;

    protected LocalProjectImpl(DBPWorkspace workspace, SMSessionContext sessionContext, Path projectPath) {
        this.workspace = workspace;
        this.sessionContext = sessionContext;
        this.projectPath = projectPath;
    }

    @Override
    public String getId() {
        return projectPath.getFileName().toString();
    }

    @Override
    public Path getAbsolutePath() {
        return projectPath;
    }

    @Override
    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    @Override
    public SMSessionContext getSessionContext() {
        return sessionContext;
    }

    /**
     * A registry that could not read its saved data sources starts empty (the error is logged).
     */
    @Override
    public synchronized DBPDataSourceRegistry getDataSourceRegistry() {
        if (dataSourceRegistry == null) {
            dataSourceRegistry = createDataSourceRegistry();
            try {
                dataSourceRegistry.loadDataSources();
            } catch (DBException e) {
                log.error("Error loading data sources of project " + getId(), e);
            }
        }
        return dataSourceRegistry;
    }

    protected abstract DBPDataSourceRegistry createDataSourceRegistry();
}
