// Stand-in for the host platform's AbstractSimpleDataSource: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.sql.SQLDialect;

/**
 * Base of a data source of a driver: it keeps its container; the driver gives the dialect and the
 * rest.
 */
public abstract class AbstractSimpleDataSource<EXECUTION_CONTEXT extends DBCExecutionContext> implements DBPDataSource {

    private final DBPDataSourceContainer container;

    protected AbstractSimpleDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    public DBPDataSourceContainer getContainer() {
        return container;
    }

    public abstract SQLDialect getSQLDialect();
}
