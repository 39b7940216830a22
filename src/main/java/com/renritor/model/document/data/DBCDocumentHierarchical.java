/*
 * Contract for an entity that lists, creates and deletes its child entities by name; each
 * operation takes a progress monitor and can fail with DBCException.
 */
package com.renritor.model.document.data;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public interface DBCDocumentHierarchical<ENTITY extends DBSEntity>  {
    List<ENTITY> listChildrenEntities(DBRProgressMonitor monitor) throws DBCException;

    void createChildEntity(String name, DBRProgressMonitor monitor) throws DBCException;

    void deleteChildEntity(String name, DBRProgressMonitor monitor) throws DBCException;
}
