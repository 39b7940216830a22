/*
 * A local project that differs from LocalProjectImpl only in its data source registry. It
 * overrides createDataSourceRegistry to return a DataSourceRegistryPro bound to this project.
 */
package com.renritor.model.project;

import com.renritor.model.datasource.DataSourceRegistryPro;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.registry.project.LocalProjectImpl;

/**
 * Pro Local project
 */
public class LocalProjectImplPro extends LocalProjectImpl {

    public LocalProjectImplPro(DBPWorkspace workspace, SMSessionContext sessionContext, Path projectPath) {
        super(workspace, sessionContext, projectPath);
    }

    @Override
    protected DBPDataSourceRegistry createDataSourceRegistry() {
        return new DataSourceRegistryPro(this);
    }
}
