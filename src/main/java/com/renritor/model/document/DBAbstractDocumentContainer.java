/*
 * Base for a data source's document container: a collection is exposed as an entity with no
 * declared columns and one synthetic document attribute. The constructor stores the data source
 * and then builds that attribute through an overridable factory. Attribute lookups return it only
 * for the document attribute name. Constraints, associations and references are reported as null
 * rather than as empty collections.
 */
package com.renritor.model.document;

import com.renritor.model.NoSQLConstants;
import com.renritor.model.document.data.DBDocumentAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDocumentContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableConstraint;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableForeignKey;

/**
 * Abstract document storage
 */
public abstract class DBAbstractDocumentContainer<DATASOURCE extends DBPDataSource> implements DBSEntity, DBSDocumentContainer, DBSDataContainer {

    private static final Log log = Log.getLog(DBAbstractDocumentContainer.class);


    /**
     * Not final, unlike docAttribute, so subclasses can reassign it after construction.
     */
    protected DATASOURCE dataSource;
    protected final DBSEntityAttribute docAttribute;

    protected DBAbstractDocumentContainer(DATASOURCE dataSource)
    {
        this.dataSource = dataSource;
        // Runs inside the base constructor after dataSource is set, so a subclass override runs
        // before the subclass's own fields are initialised and can rely only on dataSource.
        docAttribute = createDocumentAttribute();
    }

    /**
     * By default this wraps the container in a generic document attribute; subclasses can override
     * it to supply their own attribute type.
     */
    protected DBSEntityAttribute createDocumentAttribute() {
        return new DBDocumentAttribute<>(this);
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    /*
     * Collection is not supposed to contain any attributes.
     * It will be mapped to the single column anyway
     */
    @Override
    public List<? extends DBSEntityAttribute> getAttributes(@NotNull DBRProgressMonitor monitor)
        throws DBCException {
        return Collections.emptyList();
    }

    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName)
        throws DBCException {
        // The name must match exactly and case-sensitively; any other name yields null, and
        // getAttributes lists nothing even for the matching name.
        if (attributeName.equals(NoSQLConstants.DOCUMENT_ATTR_NAME))
            return docAttribute;
        else
            return null;
    }

    @Override
    public DBSEntityAttribute getDocumentAttribute(DBRProgressMonitor mon) {
        return docAttribute;
    }

    /**
     * Returns null, not an empty collection, as do the two methods below, so callers need a null
     * check.
     */
    @Override
    public Collection<? extends DBSTableConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }




}
