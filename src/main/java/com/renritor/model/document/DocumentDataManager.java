package com.renritor.model.document;

import com.renritor.model.document.data.DBMapValue;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Common API for loading/saving JSON/XML documents and handling JSON/XML data types
 */
public interface DocumentDataManager<DATASOURCE extends DBPDataSource, DOCUMENT> {
    /**
     * Writes the document to the given writer. DBDocumentUtils.convertValueToJson uses this ahead
     * of its Gson fallback.
     */
    void serializeDocument(DOCUMENT doc, @NotNull Writer writer);

    /**
     * The result is a plain map, not a DBMapValue.
     */
    Map<String, Object> deserializeDocument(Reader reader);

    /**
     * Converts: OBJECT-TREE -> OBJECT-NODE
     *
     * Creates top level object node
     *
     * @param doc object root
     * @return document node (Map)
     */

    DBMapValue<DATASOURCE> convertNativeDocumentToMap(@Nullable DOCUMENT doc)
        throws DBCException;

    /**
     * Converts: OBJECT-NODE -> OBJECT-TREE
     *
     * Creates top level object node
     *
     * @param map MAP document node
     * @return document object tree
     */
    DOCUMENT convertMapToNativeDocument(@Nullable DBMapValue<DATASOURCE> map)
        throws DBCException;

    /**
     * Looks up a type by an id from DBDocumentConstants. DBDocumentUtils.getDocumentDataType
     * delegates here.
     */
    DBSDataType getDocumentDataType(int typeId);
}
