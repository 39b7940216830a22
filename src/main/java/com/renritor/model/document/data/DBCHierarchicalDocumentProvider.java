/*
 * Contract for looking up, listing and removing child entities by name; the lookup's create and
 * persist flags and the listing's persist flag are left to implementations to interpret.
 */
package com.renritor.model.document.data;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public interface DBCHierarchicalDocumentProvider<ENTITY extends DBSEntity> {

    ENTITY getChildrenEntityInstance(String name, DBRProgressMonitor monitor, boolean create, boolean persist) throws DBCException;

    List<ENTITY> listChildrenEntities(String name, DBRProgressMonitor monitor, boolean persist) throws DBCException;

    void removeChildrenEntity(String name);

}
