// Stand-in for the host platform's LocalResultSetMeta: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.local;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;

/**
 * Result set metadata over a fixed list of columns.
 */
public class LocalResultSetMeta implements DBCResultSetMetaData {

    private final List<? extends DBCAttributeMetaData> attributes;

    public LocalResultSetMeta(List<? extends DBCAttributeMetaData> attributes) {
        this.attributes = attributes;
    }

    @Override
    public List<? extends DBCAttributeMetaData> getAttributes() {
        return attributes;
    }
}
