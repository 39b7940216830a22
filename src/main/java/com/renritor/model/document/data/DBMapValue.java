/*
 * Wraps a string-keyed map as a composite value that is also its own data type, so document nodes
 * can be shown and edited as structures. Each getAttributes call makes new attributes from the map
 * keys in iteration order; each MapAttribute records its position and a value type inferred from
 * the current value. Reads through an attribute unwrap DBDocumentElement entries. Writes create
 * the map if it is absent and set a modified flag that stays set until setModified(false). Cloning
 * copies only the top-level map.
 */
package com.renritor.model.document.data;

import com.renritor.model.document.DBDocumentConstants;

import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSAttributeDynamic;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.CommonUtils;

/**
 * Document node value.
 * This API allows to handle possible JSON/XML values in the standard DBeaver data API
 * without knowledge about original document object representation.
 */
public class DBMapValue<DATASOURCE extends DBPDataSource> extends AbstractDataType<DATASOURCE>
    implements DBDComposite, DBDValueCloneable {

    private static final Log log = Log.getLog(DBMapValue.class);

    /**
     * Owning object, null for roots made with the two-argument constructor and for clones; it is
     * read only through getParent.
     */
    private final Object parent;
    /**
     * Holds the caller's map by reference, so writes here also change that map; it is null after
     * release.
     */
    private Map<String, Object> contents;
    private boolean modified;

    /**
     * Classifies an entry for display and maps each constant to a data kind. The ordinal doubles
     * as MapAttribute's type id, so reordering the constants changes those ids.
     */
    public enum MapValueType {
        NULL(DBPDataKind.ANY),
        STRING(DBPDataKind.STRING),
        NUMBER(DBPDataKind.NUMERIC),
        BOOLEAN(DBPDataKind.BOOLEAN),
        DATETIME(DBPDataKind.DATETIME),
        ARRAY(DBPDataKind.ARRAY),
        MAP(DBPDataKind.STRUCT),
        OBJECT_ID(DBPDataKind.ROWID),
        OBJECT(DBPDataKind.OBJECT);

        private final DBPDataKind dataKind;

        MapValueType(DBPDataKind dataKind) {
            this.dataKind = dataKind;
        }

        public DBPDataKind getDataKind() {
            return dataKind;
        }
    }

    public DBMapValue(DATASOURCE dataSource, Object parent, @NotNull Map<String, Object> sourceData) {
        super(dataSource);
        this.parent = parent;
        this.contents = sourceData;
    }

    public DBMapValue(DATASOURCE dataSource, @NotNull Map<String, Object> sourceData) {
        this(dataSource, null, sourceData);
    }

    /**
     * Shallow copy: a new LinkedHashMap with the same entries, so nested maps and lists stay
     * shared with the source. A null source map stays null, and modified starts false.
     */
    public DBMapValue(@NotNull DBMapValue<DATASOURCE> source, Object parent) {
        super(source.getDataSource());
        this.parent = parent;
        this.contents = source.contents == null ? null : new LinkedHashMap<>(source.contents);
    }

    @Override
    public Map<String, Object> getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Drops the map, so isNull becomes true and the attribute count becomes 0; a later
     * setAttributeValue starts a fresh empty map.
     */
    @Override
    public void release() {
        this.contents = null;
    }

    @Override
    public String getTypeName() {
        return "Map";
    }

    /**
     * Reports the document type id, 2. This numbering is separate from MapAttribute.getTypeID,
     * which returns a MapValueType ordinal.
     */
    @Override
    public int getTypeID() {
        return DBDocumentConstants.TYPE_ID_DOCUMENT;
    }

    @Override
    public DBPDataKind getDataKind() {
        return DBPDataKind.STRUCT;
    }

    @Override
    public DBSDataType getDataType() {
        return this;
    }

    /**
     * Returns null when the data source has no document data manager.
     */
    @Override
    public DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException {
        return DBDocumentUtils.getDocumentDataType(getDataSource(), DBDocumentConstants.TYPE_ID_OBJECT);
    }

    @Nullable
    @Override
    public DBSAttributeBase[] getAttributes() {
        // Null or empty contents give a new zero-length array, not null.
        if (contents == null || contents.isEmpty()) {
            return new DBSAttributeBase[0];
        }

        // Positions follow key iteration order: keys "a" then "b" give positions 0 and 1. Value
        // types reflect the values at the time of this call, so a later write is only seen on the
        // next call.
        Set<String> keySet = contents.keySet();
        var attrs = new MapAttribute[keySet.size()];
        int index = 0;
        for (String key: keySet) {
            // A DBDocumentElement entry contributes its own declared type instead of one inferred
            // from its class.
            attrs[index] = new MapAttribute(this, index, key, contents.get(key));
            index++;
        }
        //noinspection unchecked
        return attrs;
    }

    @Override
    public int getAttributeCount() {
        if (contents == null || contents.isEmpty()) {
            return 0;
        }
        return contents.size();
    }

    /**
     * Returns the raw entry, so a DBDocumentElement comes back still wrapped, unlike in the
     * overload that takes an attribute.
     */
    @Override
    public Object getAttributeValue(String attributeName) {
        return contents == null
            ? null :
            contents.get(attributeName);
    }

    @Override
    public Object getAttributeValue(DBSAttributeBase attribute) {
        // Matches by attribute name only, so any attribute object with the same name reads this
        // entry.
        Object o = contents == null
            ? null
            : contents.get(attribute.getName());
        if (o instanceof DBDocumentElement element) {
            return element.objectValue();
        }
        return o;
    }

    @Override
    public void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException {
        // Recreates the map after release or null contents, as a LinkedHashMap so that insertion
        // order sets attribute positions.
        if (contents == null) {
            contents = new LinkedHashMap<>();
        }
        // Stores the value as given, replacing any existing entry under that name, including a
        // DBDocumentElement wrapper.
        contents.put(attribute.getName(), value);
        modified = true;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        // The clone has no parent and its modified flag is false, whatever this value's flag is.
        return new DBMapValue<>(this, null);
    }

    public Object getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return CommonUtils.toString(getRawValue());
    }

    public String toJson() {
        // Serialises the contents through the data manager or Gson; null contents give an empty
        // string.
        return DBDocumentUtils.convertValueToJson(getDataSource(), contents);
    }

    ////////////////////////////////////////////////////////////////
    // Map attribute

    public static class MapAttribute<DATASOURCE extends DBPDataSource> implements DBSAttributeDynamic, DBMapElement<DATASOURCE> {

        /**
         * Points back to the map value that created the attribute; getContainer returns it.
         */
        private final DBMapValue<DATASOURCE> mapValue;
        String name;
        int position;
        MapValueType valueType;

        /**
         * The value is used only to infer the type and is not stored, so the attribute does not
         * track later changes to the entry.
         */
        MapAttribute(DBMapValue<DATASOURCE> mapValue, int index, String name, Object value) {
            this.mapValue = mapValue;
            this.position = index;
            this.name = name;
            this.valueType = getMapValueTypeFromValue(value);
        }

        @Property(viewable = true, order = 1)
        @NotNull
        @Override
        public String getName() {
            return name;
        }

        @Property(viewable = true, order = 2)
        @Override
        public int getOrdinalPosition() {
            return position;
        }

        /**
         * The enum constant's name, such as NUMBER or MAP.
         */
        @Property(viewable = true, order = 3)
        @Override
        public String getTypeName() {
            return valueType.name();
        }

        @Override
        public String getFullTypeName() {
            return getTypeName();
        }

        @Override
        public int getTypeID() {
            // Ordinal of the value type: STRING gives 1, MAP gives 6 and OBJECT gives 8.
            return valueType.ordinal();
        }

        @Override
        public DBPDataKind getDataKind() {
            return valueType.getDataKind();
        }

        /**
         * Scale and precision are null and maximum length and type modifiers are 0, since these
         * attributes carry no such metadata.
         */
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

        public long getTypeModifiers() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MapAttribute) {
                MapAttribute attr = (MapAttribute) obj;
                // The owning map is not compared, so attributes from different maps with the same
                // name, type and position are equal.
                return CommonUtils.equalObjects(name, attr.name) && valueType == attr.valueType && position == attr.position;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, so equal attributes get equal
            // hashes.
            return name.hashCode() + valueType.ordinal() + position;
        }

        @Override
        public String toString() {
            return name + "; " + position;
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }

        @Override
        public DBMapValue<DATASOURCE> getContainer() {
            return mapValue;
        }

        @Override
        public boolean isDynamicAttribute() {
            return true;
        }
    }

    /**
     * Checks run in order and the first match wins: a CharSequence is STRING, a Boolean BOOLEAN,
     * any Number (for example Integer 5) NUMBER, a Date or Instant DATETIME, a Collection ARRAY,
     * and a Map or DBMapValue MAP. A DBDocumentElement gives its declared type, and anything else
     * gives OBJECT, so this method yields OBJECT_ID only through an element.
     */
    @NotNull
    private static MapValueType getMapValueTypeFromValue(Object value) {
        if (value == null) {
            return MapValueType.NULL;
        } else if (value instanceof CharSequence) {
            return MapValueType.STRING;
        } else if (value instanceof Boolean) {
            return MapValueType.BOOLEAN;
        } else if (value instanceof Number) {
            return MapValueType.NUMBER;
        } else if (value instanceof Date || value instanceof Instant) {
            return MapValueType.DATETIME;
        } else if (value instanceof Collection) {
            return MapValueType.ARRAY;
        } else if (value instanceof Map || value instanceof DBMapValue) {
            return MapValueType.MAP;
        } else if (value instanceof DBDocumentElement element) {
            return element.type();
        }

        return MapValueType.OBJECT;
    }

}
