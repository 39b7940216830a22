// Stand-in for the detached-process plug-in's DPIProvider: only the members this plug-in calls.
package com.renritor.dpi;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Detaches the database work of a data source into a separate process.
 */
public interface DPIProvider {

    @NotNull
    DPIProcessController detachDatabaseProcess(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException;
}
