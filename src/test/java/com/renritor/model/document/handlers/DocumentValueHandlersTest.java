/*
 * Tests the value handlers that DocumentValueHandlerProvider picks for document fields and NoSQL
 * data types. It covers conversion of raw values, display in the UI, NATIVE and EDIT formats,
 * fetching from result sets, and refusal to bind. All tests share one provider, an English
 * formatter profile and a session on a TestDriver Source. Helpers build a type from its name, pick
 * its handler, convert through it, and shorten the handler's class name for compact expected
 * strings.
 */
package com.renritor.model.document.handlers;

import static com.renritor.model.NoSQLDataType.TypeName.*;
import static org.jkiss.dbeaver.model.data.DBDDisplayFormat.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.Fakes;
import com.renritor.model.NoSQLDataType;
import com.renritor.model.data.DBContentByteBuffer;
import com.renritor.model.document.TestDriver;
import com.renritor.model.document.data.DBMapValue;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.*;

import org.junit.jupiter.api.*;
import org.jkiss.dbeaver.model.data.DBDContentStorage;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.*;
import org.jkiss.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;

class DocumentValueHandlersTest {

    /**
     * An anonymous subclass with no overrides uses the provider's default handler choice.
     */
    static final DocumentValueHandlerProvider PROVIDER = new DocumentValueHandlerProvider() { };
    static final DataFormatterProfile SETTINGS = new DataFormatterProfile(Locale.ENGLISH, false);
    static final DocumentMapValueHandler MAPS = DocumentMapValueHandler.INSTANCE;
    static final DocumentContentValueHandler CONTENT = DocumentContentValueHandler.INSTANCE;
    static TestDriver.Source source;
    static DBCSession session;

    @BeforeAll
    static void start() throws Exception {
        // Timestamp display depends on the default time zone, so fixing it at UTC keeps the
        // expected strings stable.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestDriver.start();
        source = new TestDriver.Source();
        session = source.session(Fakes.of(DBRProgressMonitor.class));
    }

    static DBDValueHandler handler(DBSTypedObject type) {
        return PROVIDER.getValueHandler(source, SETTINGS, type);
    }

    static NoSQLDataType<?> type(NoSQLDataType.TypeName name) {
        return new NoSQLDataType<>(source, name);
    }

    static String name(DBDValueHandler handler) {
        // Strips "Document" and "ValueHandler" from the class name, e.g.
        // DocumentNumberValueHandler becomes "Number".
        return handler.getClass().getSimpleName().replaceAll("Document|ValueHandler", "");
    }

    /**
     * The same type is used to pick the handler and to convert. The copy flag is false, and
     * validate decides whether bad input fails or yields null.
     */
    static Object convert(NoSQLDataType.TypeName name, Object object, boolean validate) throws DBCException {
        return handler(type(name)).getValueFromObject(session, type(name), object, false, validate);
    }

    @Test
    void convertsAndShowsDocumentFields() throws Exception {
        // A fractional value large enough to show the difference between grouped UI display and
        // plain NATIVE display.
        Map<String, Object> doc = TestDriver.doc(1234567.5);
        doc.put("g", true);
        DBMapValue<?> root = new DBMapValue<>(source, doc);
        StringJoiner shown = new StringJoiner(" ");
        for (DBSAttributeBase attribute : root.getAttributes()) {
            DBDValueHandler handler = handler(attribute);
            Object value = handler.getValueFromObject(session, attribute, root.getAttributeValue(attribute), false, true);
            // Each field gets the handler chosen for its own detected attribute type, then shows
            // its converted value in UI and NATIVE form.
            shown.add(attribute.getName() + "=" + name(handler) + ":" + handler.getValueDisplayString(attribute, value, UI) + "|" + handler.getValueDisplayString(attribute, value, NATIVE));
        }
        assertEquals("a=Number:1,234,567.5|1234567.5 b=String:x|x c=String:[NULL]| d=List:[NULL]| e=Map:{\"f\":true}|{\"f\":true} "
            + "t=Timestamp:2024-05-01 10:15:30.000|2024-05-01T10:15:30.000Z g=Boolean:true|true", shown.toString());
        // Binary content: hex, cut for the grid at the host's maximum
        byte[] bytes = new byte[300];
        // The marker byte sits at index 99. The expected UI text is 99 "00" pairs, then "AB", then
        // the cut, so the grid shows 100 bytes followed by the total count.
        bytes[99] = (byte) 0xAB;
        DBDValueHandler content = handler(type(BINARY));
        Object value = content.getValueFromObject(session, type(BINARY), bytes, false, true);
        assertEquals("00".repeat(99) + "AB... [300]", content.getValueDisplayString(type(BINARY), value, UI));
        // NATIVE is not cut: 300 bytes at two hex digits each give 600 characters.
        assertEquals(600, content.getValueDisplayString(type(BINARY), value, NATIVE).length());
        // Fields fetched from the driver's result set by name
        var rs = TestDriver.results(source, null);
        // Moves to the first document so that the name-based reads below have a current row.
        rs.nextRow();
        DBSAttributeBase b = root.getAttributes()[1], e = root.getAttributes()[4];
        // The value comes from the result set by the field's name "b", through
        // Results.getAttributeValue(String), not by the index 0.
        assertEquals("x", handler(b).fetchValueObject(session, rs, b, 0));
        // The map-valued field "e" comes back wrapped as a DBMapValue.
        assertEquals("{\"f\":true}", ((DBMapValue<?>) handler(e).fetchValueObject(session, rs, e, 0)).toJson());
    }

    @Test
    void picksHandlersByDataKind() {
        StringJoiner picked = new StringJoiner(" ");
        // Iterates every TypeName in declaration order. The expected text shows the choice follows
        // data kind: all three numeric names map to Number, and BINARY maps to Content.
        for (NoSQLDataType.TypeName name : NoSQLDataType.TypeName.values()) {
            picked.add(name + "=" + name(handler(type(name))));
        }
        assertEquals("OBJECT_ID=String DOCUMENT=String STRING=String NUMBER=Number INTEGER=Number FLOAT=Number BOOLEAN=Boolean "
            + "TIMESTAMP=Timestamp BINARY=Content COLLECTION=List OBJECT=String UNKNOWN=String", picked.toString());
        // A map-valued field of a DBMapValue gets the shared map handler instance itself.
        assertSame(MAPS, handler(new DBMapValue<>(source, Map.of("m", Map.of())).getAttributes()[0]));
    }

    @Test
    void convertsValues() throws Exception {
        // From the expected list: BOOLEAN gives false from 0 and true from 2L, STRING gives "5"
        // from 5, and NUMBER parses grouped "1,234.5" to 1234.5 and "12" to 12L. Invalid "x"
        // without validation gives null, as does any null input.
        assertEquals(Arrays.asList(null, true, false, true, null, "5", 1234.5, 12L, null, null, null), Arrays.asList(convert(BOOLEAN, null, true),
            convert(BOOLEAN, "true", true), convert(BOOLEAN, 0, true), convert(BOOLEAN, 2L, true), convert(STRING, null, true), convert(STRING, 5, true),
            convert(NUMBER, "1,234.5", true), convert(NUMBER, "12", true), convert(NUMBER, "x", false), convert(NUMBER, null, true),
            convert(COLLECTION, List.of(1), true)));
        // With validation on, an unparseable number throws instead of yielding null.
        assertEquals("Bad numeric value 'x'", assertThrows(DBCException.class, () -> convert(NUMBER, "x", true)).getMessage());
        var n = type(NUMBER);
        // 1e20 shows in full digits for EDIT, with grouping for UI, and null shows as "[NULL]".
        assertEquals(List.of("100000000000000000000", "1.0E20", "100,000,000,000,000,000,000", "[NULL]"), List.of(handler(n).getValueDisplayString(n, 1e20, EDIT),
            new DocumentNumberValueHandler(n, new DataFormatterProfile(Locale.ENGLISH, true)).getValueDisplayString(n, 1e20, NATIVE),
            handler(n).getValueDisplayString(n, 1e20, UI), handler(n).getValueDisplayString(n, null, UI)));
        // Maps
        Map<String, Object> raw = new HashMap<>();
        // The raw map is wrapped in place (assertSame below), and a null raw map gives a map value
        // whose isNull is true.
        DBMapValue<?> wrapped = (DBMapValue<?>) MAPS.getValueFromObject(session, null, raw, false, true);
        DBMapValue<?> none = (DBMapValue<?>) MAPS.getValueFromObject(session, null, null, false, true);
        assertSame(raw, wrapped.getRawValue());
        // With copy true, an existing DBMapValue comes back as the same instance.
        assertSame(wrapped, MAPS.getValueFromObject(session, null, wrapped, true, true));
        // A non-map value such as 7 is displayed as its plain text, and a null value in EDIT
        // format shows as an empty string.
        assertEquals(List.of(true, "[NULL]", "", "{}", "7"), List.of(none.isNull(), MAPS.getValueDisplayString(none, none, UI),
            MAPS.getValueDisplayString(none, null, EDIT), MAPS.getValueDisplayString(none, wrapped, UI), MAPS.getValueDisplayString(none, 7, UI)));
        // Content
        DBContentByteBuffer empty = (DBContentByteBuffer) convert(BINARY, null, true);
        DBContentByteBuffer buffer = (DBContentByteBuffer) convert(BINARY, ByteBuffer.wrap(new byte[] {1, 2}), true);
        // With copy true, a new buffer is made that is equal to the original but not the same
        // object.
        DBContentByteBuffer copy = CONTENT.getValueFromObject(session, null, buffer, true, true);
        assertEquals(List.of(true, "[NULL]", "0102", true, false), List.of(empty.isNull(), CONTENT.getValueDisplayString(type(BINARY), empty, UI),
            buffer.getDisplayString(UI), copy.equals(buffer), copy == buffer));
        // a stream that returns its bytes one read at a time
        copy.updateContents(null, Fakes.of(DBDContentStorage.class, "getContentLength", 3L,
            "getContentStream", new ByteArrayInputStream(new byte[] {3, 4, 5}) {
                // Each read(byte[]) returns one byte, so "030405" below can only come out if the
                // content is read in a loop until all three bytes arrive.
                public int read(byte[] b) { return read(b, 0, 1); }
            }));
        assertEquals("030405", copy.getDisplayString(UI));
        // Both handlers reject a plain Integer with the same message.
        for (DBDValueHandler handler : List.of(MAPS, CONTENT)) {
            assertEquals("Unsupported struct type: java.lang.Integer",
                assertThrows(DBCException.class, () -> handler.getValueFromObject(session, null, 1, false, true)).getMessage());
        }
    }

    @Test
    void fetchesAndRefusesBinding() throws Exception {
        // Name lookups answer "@" plus the name and index lookups answer "#" plus the index, which
        // reveals the path each handler used.
        DBCResultSet rs = Fakes.of(DBCResultSet.class, "getAttributeValue", (Fakes.Fn) a -> a[0] instanceof Integer i ? "#" + i : "@" + a[0]);
        DBSAttributeBase field = new DBMapValue<>(source, Map.of("f", "v")).getAttributes()[0];
        DBDValueHandler strings = DocumentStringValueHandler.INSTANCE;
        // The string handler reads a map field by name, but a plain type and the document column
        // by index. The timestamp handler reads by index even for a map field.
        assertEquals(List.of("@f", "#3", "#3", "#3"), List.of(strings.fetchValueObject(session, rs, field, 3),
            strings.fetchValueObject(session, rs, type(STRING), 3), strings.fetchValueObject(session, rs, new TestDriver.Orders(source, null).getDocumentAttribute(null), 3),
            handler(type(TIMESTAMP)).fetchValueObject(session, rs, field, 3)));
        for (NoSQLDataType.TypeName name : List.of(STRING, TIMESTAMP, BINARY)) {
            // Binding a value to a statement is refused for the string, timestamp and binary
            // handlers alike.
            assertThrows(DBCFeatureNotSupportedException.class, () -> handler(type(name)).bindValueObject(session, null, type(name), 1, "x"));
        }
    }
}
