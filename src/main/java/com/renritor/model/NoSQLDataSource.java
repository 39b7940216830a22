/*
 * Base for NoSQL data sources on the simple data source, generic in the execution context type; it
 * re-declares getSQLDialect abstract with a NoSQLDialect return, so every concrete subclass must
 * supply one.
 */
package com.renritor.model;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.AbstractSimpleDataSource;

public abstract class NoSQLDataSource<EXECUTION_CONTEXT extends DBCExecutionContext> extends AbstractSimpleDataSource<EXECUTION_CONTEXT> {

    public NoSQLDataSource(DBPDataSourceContainer container) {
        super(container);
    }

    @Override
    public abstract NoSQLDialect getSQLDialect();
}
