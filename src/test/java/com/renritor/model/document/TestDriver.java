/*
 * Provides the fixtures the document tests share. start writes a plugin descriptor that registers
 * Factory as the adapter from Source to DocumentDataManager, then starts the example host;
 * Source's manager can only be reached through the host after this. doc builds a fixed six-field
 * map. results wraps three of these maps in a Results over a Read statement on an Orders
 * collection under schema "shop" of catalog "main". Document counts how often its raw map is
 * built, and Results steps through its list with the inherited itemNumber.
 */
package com.renritor.model.document;

import com.google.gson.Gson;
import com.renritor.example.ExampleHost;
import com.renritor.model.Fakes;
import com.renritor.model.document.data.*;
import com.renritor.model.document.exec.*;

import java.io.Writer;
import java.nio.file.*;
import java.util.*;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.exec.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;
import org.jkiss.dbeaver.model.struct.rdb.*;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * A small NoSQL driver's part: a data source whose document manager (JSON without nulls) the host
 * finds through the driver plug-in's adapter factory, a document, a collection and a result set.
 */
public class TestDriver {

    /**
     * A fixed instant, so date fields in JSON and display strings can be compared as literal text.
     */
    public static final Date DATE = new Date(1714558530000L);

    public static ExampleHost start() throws Exception {
        // The plugin folder sits inside a fresh temporary directory. The host gets that parent
        // directory as its first argument and the plugin folder as the plugin to load.
        Path plugin = Files.createDirectories(Files.createTempDirectory("ws").resolve("test.driver"));
        // Adapting a Source to DocumentDataManager through the platform's adapter mechanism is
        // routed to Factory by this entry.
        Files.writeString(plugin.resolve("plugin.xml"), "<plugin><extension point=\"org.eclipse.core.runtime.adapters\"><factory adaptableType=\""
            + Source.class.getName() + "\" class=\"" + Factory.class.getName() + "\"><adapter type=\"" + DocumentDataManager.class.getName()
            + "\"/></factory></extension></plugin>");
        return ExampleHost.start(plugin.getParent(), plugin);
    }

    public static Map<String, Object> doc(Object a) {
        // A LinkedHashMap keeps the keys in the order a, b, c, d, e, t, which fixes attribute
        // ordinals 0 to 5. It also accepts the null for "c", which Map.of would reject.
        Map<String, Object> doc = new LinkedHashMap<>(Map.of("a", a));
        doc.put("b", "x");
        doc.put("c", null);
        doc.put("d", List.of(1, 2));
        doc.put("e", Map.of("f", true));
        doc.put("t", DATE);
        return doc;
    }

    public static Results results(Source source, DBRProgressMonitor monitor) {
        // The schema's name and its parent catalog's name make up the entity path main.shop.orders
        // that tests read from the column metadata.
        var schema = Fakes.of(DBSSchema.class, "getName", "shop", "getParentObject", Fakes.of(DBSCatalog.class, "getName", "main"));
        return new Results(new Read(source.session(monitor), new Orders(source, schema)), List.of(doc(1), doc(2), doc(3)));
    }

    public static class Source implements DBPDataSource {
        /**
         * Serialization writes the document with a default Gson into the given writer, and default
         * Gson omits null fields. The type lookup rebuilds the full type map on each call and
         * picks the entry for the requested ID.
         */
        final DocumentDataManager<?, ?> manager = Fakes.of(DocumentDataManager.class,
            "serializeDocument", (Fakes.Fn) a -> { new Gson().toJson(a[0], (Writer) a[1]); return null; },
            "getDocumentDataType", (Fakes.Fn) a -> DBDocumentUtils.makeDocumentDataTypes(this).get(a[0]));

        public DBPDataSourceContainer getContainer() {
            // The preference store comes from the running platform, so start must have been called
            // first.
            return Fakes.of(DBPDataSourceContainer.class, "getPreferenceStore", DBWorkbench.getPlatform().getPreferenceStore());
        }

        /**
         * Each call builds a new session whose data source and execution context both lead back to
         * this Source.
         */
        public DBCSession session(DBRProgressMonitor monitor) {
            return Fakes.of(DBCSession.class, "getDataSource", this, "getProgressMonitor", monitor,
                "getExecutionContext", Fakes.of(DBCExecutionContext.class, "getDataSource", this));
        }
    }

    public static class Factory implements IAdapterFactory {
        /**
         * Factory assumes the adaptable object is a Source and hands back that Source's own
         * manager, cast to the requested type.
         */
        public <T> T getAdapter(Object source, Class<T> type) { return type.cast(((Source) source).manager); }
        public Class<?>[] getAdapterList() { return new Class<?>[] {DocumentDataManager.class}; }
    }

    public static class Document extends DBAbstractDocument<Source, Map<String, Object>> {
        /**
         * Incremented in makeRawMap, so tests can see whether the root map is built once or again.
         */
        int maps;

        public Document(Source source, Map<String, Object> raw) { super(source, raw); }

        protected DBMapValue<Source> makeRawMap() {
            maps++;
            return new DBMapValue<>(dataSource, rawValue);
        }
    }

    public static class Orders extends DBAbstractDocumentContainer<Source> {
        private final DBSObject parent;

        public Orders(Source source, DBSObject parent) {
            super(source);
            this.parent = parent;
        }

        public String getName() { return "orders"; }
        public String getDescription() { return null; }
        public DBSObject getParentObject() { return parent; }
        public boolean isPersisted() { return true; }
    }

    public static class Read extends DocumentReadStatement<DBCSession> {
        private final DBSEntity entity;

        public Read(DBCSession session, DBSEntity entity) {
            super(session);
            this.entity = entity;
        }

        public DBSEntity getSourceEntity() { return entity; }
    }

    public static class Results extends DocumentResultSet<DBCSession, Read> {
        private final List<Map<String, Object>> docs;

        public Results(Read statement, List<Map<String, Object>> docs) {
            super(statement);
            this.docs = docs;
        }

        public boolean nextRow() {
            // Advances only while another document exists. With three documents and itemNumber at
            // 2, the first test fails and the cursor stays put. The second operand performs the
            // increment and holds for any itemNumber of -1 or more.
            return itemNumber + 1 < docs.size() && ++itemNumber >= 0;
        }

        public Object getAttributeValue(int index) throws DBCException {
            checkRowFetched();
            // The index is ignored: each call wraps the current raw map in a new Document.
            return new Document((Source) session.getDataSource(), docs.get(itemNumber));
        }

        public Object getAttributeValue(String name) throws DBCException {
            checkRowFetched();
            // Lookup by name reads the field straight from the current raw map, without wrapping
            // it.
            return docs.get(itemNumber).get(name);
        }
    }
}
