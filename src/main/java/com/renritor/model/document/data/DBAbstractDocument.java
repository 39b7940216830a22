/*
 * Base for a document value that wraps a raw source object and exposes it through a lazily built
 * map root node. The first getRootNode call asks the subclass for the map and caches it. Attribute
 * reads and writes, the data type and the modified flag all delegate to that cached node. Writes
 * mark the node modified, while toString renders the raw value, not the map, as JSON.
 */
package com.renritor.model.document.data;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public abstract class DBAbstractDocument<DATASOURCE extends DBPDataSource, SOURCE_TYPE>
        implements DBDDocument, DBDComposite {

    private static final Log log = Log.getLog(DBAbstractDocument.class);

    protected final DATASOURCE dataSource;
    protected SOURCE_TYPE rawValue;

    /**
     * Built on the first getRootNode call and reused afterwards; nothing in this class clears it,
     * so a later change to rawValue does not rebuild it.
     */
    protected DBMapValue<DATASOURCE> rawMap;

    public DBAbstractDocument(DATASOURCE dataSource, SOURCE_TYPE rawValue) {
        this.dataSource = dataSource;
        this.rawValue = rawValue;
    }

    public DATASOURCE getDataSource() {
        return dataSource;
    }

    @Override
    public String getDocumentContentType() {
        return "text/json";
    }

    @Override
    public DBMapValue<DATASOURCE> getRootNode() {
        if (rawMap == null) {
            rawMap = makeRawMap();
        }
        return rawMap;
    }

    /**
     * Called by getRootNode whenever no map is cached yet; the result becomes the shared root for
     * every attribute call.
     */
    @NotNull
    protected abstract DBMapValue<DATASOURCE> makeRawMap();

    @Override
    public SOURCE_TYPE getRawValue() {
        return rawValue;
    }

    public boolean isNull() {
        return rawValue == null;
    }

    @Override
    public boolean isModified() {
        // Goes through getRootNode, so asking whether an untouched document is modified still
        // builds its map.
        return getRootNode().isModified();
    }

    protected void markModified() {
        // Reads the field directly, so it relies on getRootNode having already run;
        // setAttributeValue ensures this by writing through getRootNode first.
        rawMap.setModified(true);
    }

    @Override
    public void release() {

    }

    @Override
    public DBSDataType getDataType() {
        // Attributes are dynamic for map documents
        return getRootNode();

    }

    @Override
    public DBSAttributeBase[] getAttributes() {
        return getRootNode().getAttributes();
    }

    @Override
    public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException {
        return getRootNode().getAttributeValue(attribute);
    }

    @Override
    public Object getAttributeValue(String attributeName) throws DBCException {
        return getRootNode().getAttributeValue(attributeName);
    }

    @Override
    public void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException {
        getRootNode().setAttributeValue(attribute, value);
        markModified();
    }

    @Override
    public String toString() {
        // Serialises rawValue rather than the edited map, so pending attribute changes do not
        // appear; a null raw value gives an empty string.
        return DBDocumentUtils.convertValueToJson(dataSource, getRawValue());
    }

}
