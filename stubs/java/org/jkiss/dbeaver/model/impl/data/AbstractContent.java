// Stand-in for the host platform's AbstractContent: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

/**
 * Base of content values: keeps the execution context they belong to and the modified flag.
 */
public abstract class AbstractContent implements DBDContent {

    protected final DBCExecutionContext executionContext;
    protected boolean modified;

    protected AbstractContent(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    /**
     * A copy belongs to the same context and starts unmodified.
     */
    protected AbstractContent(AbstractContent copyFrom) {
        this.executionContext = copyFrom.executionContext;
    }

    @Override
    public boolean isModified() {
        return modified;
    }
}
