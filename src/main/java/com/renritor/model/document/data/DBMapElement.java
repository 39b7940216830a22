package com.renritor.model.document.data;

import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * Document element
 */
public interface DBMapElement<DATASOURCE extends DBPDataSource> {

    DBMapValue<DATASOURCE> getContainer();

}
