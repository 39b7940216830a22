// Stand-in for the host platform's AbstractDataType: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Base of a data type of a data source. Its name is its type name; it has no description, scale,
 * precision, length, modifiers nor component type unless a subclass says so.
 */
public abstract class AbstractDataType<DATASOURCE extends DBPDataSource> implements DBSDataType {

    private final DATASOURCE dataSource;

    protected AbstractDataType(DATASOURCE dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    @Override
    public String getName() {
        return getTypeName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * The data source, when it is itself a structure object; null otherwise.
     */
    @Override
    public DBSObject getParentObject() {
        return dataSource instanceof DBSObject parent ? parent : null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getFullTypeName() {
        return getTypeName();
    }

    @Override
    public Integer getScale() {
        return null;
    }

    @Override
    public Integer getPrecision() {
        return null;
    }

    @Override
    public long getMaxLength() {
        return 0;
    }

    @Override
    public long getTypeModifiers() {
        return 0;
    }

    @Override
    public DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException {
        return null;
    }
}
