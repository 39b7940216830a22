/*
 * Builds a temporary, custom driver descriptor that stands in for an existing driver when a
 * connection goes through the DPI client. It copies the source driver, renames it, points it at
 * the DPI driver class and URL template, and swaps its libraries for the OSGi bundles collected
 * from the DPI client bundle.
 */
package com.renritor.model.datasource;

import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.utils.OsgiUtils;
import org.osgi.framework.Bundle;

class DPIUtils {

    public static final String DPI_ID = "dpi";

    public static final String DPI_DRIVER_NAME_SUFFIX = " (DPI)";
    public static final String DPI_DRIVER_CLASS_NAME = "com.renritor.dpi.client.DPIDriver";
    public static final String DPI_DRIVER_URL_PREFIX = "jdbc:dbeaver.upd:";
    /**
     * Template with host, port and database placeholders; for example, host db, port 5000 and
     * database x give jdbc:dbeaver.upd:db:5000:dpi:x.
     */
    public static final String DPI_DRIVER_URL = DPI_DRIVER_URL_PREFIX + "{host}:{port}:" + DPI_ID + ":{database}";
    public static final String DPI_CLIENT_BUNDLE = "com.renritor.dpi.client";

    static DriverDescriptor createDpiDriver(DriverDescriptor sourceDriver) throws DBException {
        DriverDescriptor dpiDriver = sourceDriver.getProviderDescriptor().createDriver(sourceDriver);
        dpiDriver.setName(sourceDriver.getName() + DPI_DRIVER_NAME_SUFFIX);
        dpiDriver.setDriverClassName(DPI_DRIVER_CLASS_NAME, false);
        dpiDriver.setSampleURL(DPI_DRIVER_URL);
        dpiDriver.setTemporary(true);
        dpiDriver.setCustom(true);
        // Libraries are cleared first so that the copy ends up with only the bundle entries added
        // below.
        dpiDriver.setDriverLibraries(Collections.emptyList());

        Bundle clientBundle = Platform.getBundle(DPI_CLIENT_BUNDLE);
        // The driver is useless without the client bundle, so a missing bundle fails the whole
        // creation rather than returning a driver with no libraries.
        if (clientBundle == null) {
            throw new DBException("DPI client bundle '" + DPI_CLIENT_BUNDLE + "' not found");
        }
        // collectBundleNames is called on the client bundle with true, and each returned name
        // becomes one jar library entry.
        for (String bundleName : OsgiUtils.collectBundleNames(clientBundle, true)) {
            // Each entry looks like bundle:/com.renritor.dpi.client.
            dpiDriver.addDriverLibrary("bundle:/" + bundleName, DBPDriverLibrary.FileType.jar);
        }
        return dpiDriver;
    }
}
