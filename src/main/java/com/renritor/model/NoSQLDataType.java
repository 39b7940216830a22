/*
 * Describes a NoSQL value type by wrapping one TypeName constant fixed at construction; the name,
 * numeric id and data kind the framework asks for are all read straight from that constant.
 */
package com.renritor.model;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

public class NoSQLDataType<DATASOURCE extends DBPDataSource>
    extends AbstractDataType<DATASOURCE> {

    private static final Log log = Log.getLog(NoSQLDataType.class);

    /**
     * Fixed catalogue of NoSQL types, each pairing a lowercase name with a numeric id and a
     * framework data kind.
     */
    public enum TypeName {
        OBJECT_ID("object_id", 1, DBPDataKind.ROWID),
        DOCUMENT("document", 2, DBPDataKind.DOCUMENT),
        STRING("string", 3, DBPDataKind.STRING),
        NUMBER("number", 4, DBPDataKind.NUMERIC),
        INTEGER("integer", 5, DBPDataKind.NUMERIC),
        FLOAT("float", 6, DBPDataKind.NUMERIC),
        BOOLEAN("boolean", 7, DBPDataKind.BOOLEAN),
        TIMESTAMP("timestamp", 8, DBPDataKind.DATETIME),
        BINARY("binary", 9, DBPDataKind.BINARY),
        COLLECTION("collection", 10, DBPDataKind.ARRAY),
        OBJECT("object", 11, DBPDataKind.OBJECT),
        /**
         * UNKNOWN reuses id 11 and kind OBJECT, so getTypeID and getDataKind report it exactly
         * like OBJECT; only getTypeName tells them apart.
         */
        UNKNOWN("unknown", 11, DBPDataKind.OBJECT);

        private final String typeName;
        private final int typeId;
        private final DBPDataKind dataKind;

        TypeName(String typeName, int typeId, DBPDataKind dataKind) {
            this.typeName = typeName;
            this.typeId = typeId;
            this.dataKind = dataKind;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getTypeId() {
            return typeId;
        }

        public DBPDataKind getDataKind() {
            return dataKind;
        }
    }

    private final TypeName typeName;

    public NoSQLDataType(DATASOURCE dataSource, TypeName typeName) {
        super(dataSource);
        this.typeName = typeName;
    }


    @Override
    public String getTypeName() {
        // Reads the enum's private field directly, which Java allows because the enum is nested in
        // this class.
        return typeName.typeName;
    }

    @Override
    public int getTypeID() {
        return typeName.typeId;
    }

    @Override
    public DBPDataKind getDataKind() {
        return typeName.dataKind;
    }

}
