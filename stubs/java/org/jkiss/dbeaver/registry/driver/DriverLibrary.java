// Stand-in for the host platform's driver library: a path.
package org.jkiss.dbeaver.registry.driver;

import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;

/**
 * A library of a driver.
 */
public class DriverLibrary implements DBPDriverLibrary {

    private final String path;

    public DriverLibrary(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
