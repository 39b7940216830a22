/*
 * Tests how RAG keys are built from a connected data source and a table, and how key strings are
 * split back into project, data source and object parts. The first test boots an ExampleHost in a
 * temporary workspace, creates project General with data source ds1, connects it and keys table
 * orders under schema sales. The second test pins how many slashes each parser splits on and the
 * messages for malformed input.
 */
package com.renritor.model.ai;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.example.ExampleHost;
import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.datasource.DataSourceRegistryPro;
import com.renritor.model.project.LocalProjectImplPro;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceProviderDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RAGObjectKeyTest {

    /**
     * The components are named like getters, so the record's accessors serve directly as
     * DBSObject's getName, getParentObject and getDataSource.
     */
    record Node(String getName, DBSObject getParentObject, DBPDataSource getDataSource) implements DBSObject {
        public String getDescription() {
            return null;
        }

        public boolean isPersisted() {
            return true;
        }
    }

    @Test
    void keyOfTableInProject(@TempDir Path workspace) throws Exception {
        ExampleHost host = ExampleHost.start(workspace);
        LocalProjectImplPro project = new LocalProjectImplPro(host.workspace, host.sessionContext, workspace.resolve("General"));
        DataSourceRegistryPro registry = (DataSourceRegistryPro) project.getDataSourceRegistry();
        // The provider is a lambda whose data source is a lambda returning the container it was
        // opened with, so connecting needs no real driver.
        DriverDescriptor driver = new DriverDescriptor(new DataSourceProviderDescriptor((monitor, container) -> () -> container), "drv");
        DataSourceDescriptorPro container = registry.createDataSource("ds1", driver, new DBPConnectionConfiguration());
        registry.addDataSource(container);
        // Connecting is what gives the container the data source that the key is built from.
        container.connect(new VoidProgressMonitor(), true, true);
        DBPDataSource dataSource = container.getDataSource();
        // The parent chain is orders, then sales, then null. The expected key is project name,
        // data source id, then schema and table joined by a dot: General/ds1/sales.orders.
        RAGObjectKey key = RAGObjectKey.fromEntity(dataSource, new Node("orders", new Node("sales", null, dataSource), dataSource));
        assertEquals("General/ds1/sales.orders", key.asString());
        // The string form must parse back into an equal key.
        assertEquals(key, RAGObjectKey.fromString(key.asString()));
    }

    @Test
    void splitLimits() {
        // Only the first two slashes split, so in p/d/s/t the object name keeps its slash as s/t.
        assertEquals(new RAGObjectKey(new RAGDatasourceKey("p", "d"), "s/t"), RAGObjectKey.fromString("p/d/s/t"));
        // Two slashes with nothing around them give three empty parts.
        assertEquals(new RAGObjectKey(new RAGDatasourceKey("", ""), ""), RAGObjectKey.fromString("//"));
        // A string with fewer than two slashes is rejected, and the message quotes the input.
        assertEquals("Invalid key string: p/d", assertThrows(IllegalArgumentException.class, () -> RAGObjectKey.fromString("p/d")).getMessage());
        // A data source key splits at its first slash only, and asString rejoins the parts
        // unchanged.
        assertEquals(new RAGDatasourceKey("a", "b/c"), RAGDatasourceKey.fromString("a/b/c"));
        assertEquals(new RAGDatasourceKey("", "x"), RAGDatasourceKey.fromString("/x"));
        assertEquals("a/b/c", RAGDatasourceKey.fromString("a/b/c").asString());
        // Without any slash the data source key is rejected.
        assertEquals("Invalid datasource key: ab", assertThrows(IllegalArgumentException.class, () -> RAGDatasourceKey.fromString("ab")).getMessage());
    }
}
