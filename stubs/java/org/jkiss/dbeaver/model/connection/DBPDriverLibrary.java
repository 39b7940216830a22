// Stand-in for the host platform's DBPDriverLibrary: only the members this plug-in calls.
package org.jkiss.dbeaver.model.connection;

/**
 * A library a driver loads its classes from.
 */
public interface DBPDriverLibrary {

    enum FileType {
        jar
    }

    String getPath();
}
