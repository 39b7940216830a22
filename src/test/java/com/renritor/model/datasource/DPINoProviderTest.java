/*
 * Starts a host with no plug-ins and checks that connecting a detached-mode data source fails with
 * a DPI provider error and leaves no data source, reusing DPIConnectionTest's helpers.
 */
package com.renritor.model.datasource;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A host without the detached-process plug-in (its own JVM, so no DPIProvider adapter is registered). */
class DPINoProviderTest {

    @Test
    void connectFailsWithoutProvider(@TempDir Path folder) throws Exception {
        // startHost() also points DPIConnectionTest.registry at this host's project, which
        // source() then adds to.
        DPIConnectionTest.startHost(folder);
        DataSourceDescriptorPro dataSource = DPIConnectionTest.source(DPIConnectionTest.DRIVER_CLASS, false, "app", "secret");
        DBException error = assertThrows(DBException.class, () -> dataSource.connect(DPIConnectionTest.MONITOR, true, true));
        assertEquals("Error opening DPI connection: DPI provider not available", error.getMessage());
        assertNull(dataSource.getDataSource());
    }
}
