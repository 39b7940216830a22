/*
 * Shared read path for document value handlers. Plain fields are fetched from the result set by
 * attribute name and whole documents by position. Binding into statements is refused, and filter
 * operators are offered according to the attribute's data kind. Subclasses supply the value type
 * and the conversion from raw objects.
 */
package com.renritor.model.document.handlers;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.BaseValueHandler;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class DocumentBaseValueHandler extends BaseValueHandler {

    private static final Log log = Log.getLog(DocumentBaseValueHandler.class);

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // A typed attribute that is not itself a document is looked up by its name, so its
        // position in the result set does not matter. DOCUMENT-kind attributes, and typed objects
        // that are not attributes, fall back to the column index.
        if (type instanceof DBSAttributeBase && type.getDataKind() != DBPDataKind.DOCUMENT) {
            return resultSet.getAttributeValue(((DBSAttributeBase) type).getName());
        } else {
            return resultSet.getAttributeValue(index);
        }
    }

    @Override
    public void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, Object value) throws DBCException {
        // Any subclass that does not override this refuses parameter binding, so its values can be
        // fetched and displayed but not bound into a statement.
        throw new DBCFeatureNotSupportedException();
    }

    @NotNull
    @Override
    public DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute) {
        List<DBCLogicalOperator> operators = new ArrayList<>();
        DBPDataKind dataKind = attribute.getDataKind();
        if (dataKind == DBPDataKind.BOOLEAN) {
            operators.add(DBCLogicalOperator.EQUALS);
            operators.add(DBCLogicalOperator.NOT_EQUALS);
        } else if (dataKind == DBPDataKind.NUMERIC || dataKind == DBPDataKind.DATETIME || dataKind == DBPDataKind.STRING || dataKind == DBPDataKind.ROWID) {
            operators.add(DBCLogicalOperator.EQUALS);
            operators.add(DBCLogicalOperator.NOT_EQUALS);
            operators.add(DBCLogicalOperator.GREATER);
            operators.add(DBCLogicalOperator.LESS);
            operators.add(DBCLogicalOperator.IN);
            if (dataKind == DBPDataKind.STRING) {
                operators.add(DBCLogicalOperator.LIKE);
            }
        }
        // Kinds not named above, such as ARRAY or STRUCT, yield an empty array, so no filter
        // operators are offered for them.
        return operators.toArray(new DBCLogicalOperator[0]);
    }
}
