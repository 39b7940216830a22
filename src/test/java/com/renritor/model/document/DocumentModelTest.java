/*
 * Exercises the document model of the test NoSQL driver in TestDriver. It covers documents read
 * from a result set, type detection for map values, change tracking with cloning and release, and
 * cursor movement with sampling. All tests share one Source. That Source is created only after
 * TestDriver.start has loaded the adapter plug-in, so the data source can reach its document
 * manager. The describe helper flattens attribute or type metadata into one string, so each
 * assertion compares a single line of text.
 */
package com.renritor.model.document;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.Fakes;
import com.renritor.model.document.TestDriver.*;
import com.renritor.model.document.data.*;
import com.renritor.model.document.data.DBMapValue.MapValueType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.*;

import org.junit.jupiter.api.*;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;

class DocumentModelTest {

    static final DBRProgressMonitor MONITOR = Fakes.of(DBRProgressMonitor.class);
    static Source source;

    @BeforeAll
    static void start() throws Exception {
        // Must run before the Source is used, because it registers the adapter factory through
        // which the host reaches Source's document manager.
        TestDriver.start();
        source = new Source();
    }

    /**
     * Each type adds "type name/type ID/data kind". An attribute also gets its ordinal position
     * and name first, e.g. "0a:NUMBER/2/NUMERIC".
     */
    static String describe(DBSTypedObject... types) {
        StringJoiner text = new StringJoiner(" ");
        for (DBSTypedObject type : types) {
            text.add((type instanceof DBSAttributeBase a ? a.getOrdinalPosition() + a.getName() + ":" : "") + type.getTypeName() + "/" + type.getTypeID() + "/" + type.getDataKind());
        }
        return text.toString();
    }

    @Test
    void readsMapDocumentsOfACollection() throws Exception {
        Results rs = TestDriver.results(source, MONITOR);
        var columns = rs.getMeta().getAttributes();
        var entity = columns.get(0).getEntityMetaData();
        // The result set has a single column, "##document", of kind DOCUMENT. Its entity path
        // main.shop.orders comes from the catalog and schema that TestDriver.results builds.
        assertEquals("1 ##document json DOCUMENT main.shop.orders", columns.size() + " " + columns.get(0).getName() + " " + columns.get(0).getTypeName()
            + " " + columns.get(0).getDataKind() + " " + entity.getCatalogName() + "." + entity.getSchemaName() + "." + entity.getEntityName());
        List<Object> seen = new ArrayList<>();
        // Each getAttributeValue(0) builds a new Document over the current raw map, so the per-row
        // checks apply to each of the three documents.
        while (rs.nextRow()) {
            Document document = (Document) rs.getAttributeValue(0);
            seen.add(document.getAttributeValue("a"));
            // Ordinals follow the map's insertion order, and the null "c" is detected as NULL with
            // data kind ANY.
            assertEquals("0a:NUMBER/2/NUMERIC 1b:STRING/1/STRING 2c:NULL/0/ANY 3d:ARRAY/5/ARRAY 4e:MAP/6/STRUCT 5t:DATETIME/4/DATETIME",
                describe(document.getAttributes()));
            assertEquals("x", document.getAttributeValue(document.getAttributes()[1]));
            // The driver's document manager writes the JSON (without nulls)
            assertTrue(document.toString().startsWith("{\"a\":" + seen.size() + ",\"b\":\"x\",\"d\":[1,2],\"e\":{\"f\":true},\"t\":"), document.toString());
            assertEquals(document.toString(), document.getRootNode().toJson());
        }
        assertEquals(List.of(1, 2, 3), seen);
        // Without a document manager: Gson, nulls kept
        DBPDataSource plain = Fakes.of(DBPDataSource.class);
        // The expected date text uses this pattern in the default time zone, so the check does not
        // depend on the date's actual value.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(TestDriver.DATE);
        assertEquals("{\"a\":1,\"b\":\"x\",\"c\":null,\"d\":[1,2],\"e\":{\"f\":true},\"t\":\"" + date + "\"}", new DBMapValue<>(plain, TestDriver.doc(1)).toJson());
        // A null raw map gives empty JSON, and a Document over null prints as an empty string, so
        // the two together make "".
        assertEquals("", new DBMapValue<>(plain, null).toJson() + new Document(source, null));
    }

    @Test
    void detectsTypes() throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        // One value per detected type. Each key is "v" plus the current map size, giving v0 to v7
        // in the same order as the expected description.
        for (Object value : List.of(new StringBuilder(), false, BigDecimal.ONE, Instant.EPOCH, Set.of(), new DBMapValue<>(source, Map.of()),
            new DBDocumentElement("id", "42", MapValueType.OBJECT_ID), new Object())) {
            values.put("v" + values.size(), value);
        }
        DBMapValue<Source> map = new DBMapValue<>(source, values);
        DBSAttributeBase[] attributes = map.getAttributes();
        assertEquals("0v0:STRING/1/STRING 1v1:BOOLEAN/3/BOOLEAN 2v2:NUMBER/2/NUMERIC 3v3:DATETIME/4/DATETIME 4v4:ARRAY/5/ARRAY 5v5:MAP/6/STRUCT "
            + "6v6:OBJECT_ID/7/ROWID 7v7:OBJECT/8/OBJECT", describe(attributes));
        // For the OBJECT_ID element, reading by attribute returns its value "42", while reading by
        // name returns the DBDocumentElement itself.
        assertEquals(List.of("42", values.get("v6")), List.of(map.getAttributeValue(attributes[6]), map.getAttributeValue("v6")));
        // Types of the document manager: one per id, the later name wins
        assertEquals("Map/2/STRUCT integer/5/NUMERIC unknown/11/OBJECT", describe(map, DBDocumentUtils.getDocumentDataType(source, 5), map.getComponentType(MONITOR)));
        assertEquals(11, DBDocumentUtils.makeDocumentDataTypes(source).size());
        // A data source with no adapter registered has no document manager, so the type lookup
        // gives null.
        assertNull(DBDocumentUtils.getDocumentDataType(Fakes.of(DBPDataSource.class), 5));
        // The collection has the hidden document column only
        Orders orders = new Orders(source, null);
        // The document column is also found by the name "##document". Any other name gives null,
        // and the regular attribute list stays empty.
        DBSEntityAttribute column = orders.getDocumentAttribute(MONITOR);
        assertSame(column, orders.getAttribute(MONITOR, "##document"));
        assertEquals(Arrays.asList(null, true, orders), Arrays.asList(orders.getAttribute(MONITOR, "a"), orders.getAttributes(MONITOR).isEmpty(), column.getParentObject()));
        // Ordinal -1 and type json/0/DOCUMENT set the hidden column apart from map fields, whose
        // ordinals start at 0.
        assertEquals("-1##document:json/0/DOCUMENT", describe(column));
    }

    @Test
    void tracksChanges() throws Exception {
        // maps counts how many times Document.makeRawMap has run, which shows when the root map is
        // built.
        Document document = new Document(source, TestDriver.doc(1));
        DBSAttributeBase b = document.getAttributes()[1];
        assertFalse(document.isModified());
        document.setAttributeValue(b, "y");
        assertSame(document.getRootNode(), document.getRootNode());
        // maps stays 1 after the write and a repeated getRootNode, so the root map is built once
        // and cached. The new "b" is written through to the raw map.
        assertEquals(List.of(1, true, "y"), List.of(document.maps, document.isModified(), document.getRawValue().get("b")));
        // The clone starts unmodified and is independent: setting "a" on it leaves the document's
        // "a" at 1 while "b" is carried over as "y".
        DBMapValue<?> copy = (DBMapValue<?>) document.getRootNode().cloneValue(MONITOR);
        assertFalse(copy.isModified());
        copy.setAttributeValue(document.getAttributes()[0], 9);
        assertEquals(List.of(1, 9, "y"), List.of(document.getAttributeValue("a"), copy.getAttributeValue("a"), copy.getAttributeValue("b")));
        // After release the copy is null with no attributes. A later write starts a fresh raw map
        // holding only the written key.
        copy.release();
        assertEquals(List.of(true, 0), List.of(copy.isNull(), copy.getAttributes().length));
        copy.setAttributeValue(b, "z");
        assertEquals(Map.of("b", "z"), copy.getRawValue());
    }

    @Test
    void movesTheCursor() throws Exception {
        Results rs = TestDriver.results(source, MONITOR);
        // Before any nextRow or moveTo there is no current row, so reading fails with this
        // message.
        assertEquals("Row not fetched", assertThrows(DBCException.class, () -> rs.getAttributeValue("a")).getMessage());
        // moveTo counts rows from 1, so moveTo(3) lands on the third document and moveTo(0) goes
        // back before the first row.
        rs.moveTo(3);
        assertEquals(3, rs.getAttributeValue("a"));
        rs.moveTo(0);
        assertThrows(DBCException.class, () -> rs.getAttributeValue(0));
        // Sampling two rows reads from the start (row 2 has "a" = 2) and leaves the cursor before
        // the first row again, as the next read still throws.
        List<Object[]> sample = rs.getSampleRows(source.session(MONITOR), 2);
        assertEquals(List.of(2, 2), List.of(sample.size(), ((Document) sample.get(1)[0]).getAttributeValue("a")));
        assertThrows(DBCException.class, () -> rs.getAttributeValue(0));
        // A monitor that reports cancellation makes sampling stop before any row is read.
        assertEquals(0, rs.getSampleRows(source.session(Fakes.of(DBRProgressMonitor.class, "isCanceled", true)), 5).size());
    }
}
