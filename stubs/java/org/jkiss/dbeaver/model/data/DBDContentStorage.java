// Stand-in for the host platform's DBDContentStorage: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import java.io.IOException;
import java.io.InputStream;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContentStorage {

    InputStream getContentStream() throws IOException;

    long getContentLength();

    DBDContentStorage cloneStorage(DBRProgressMonitor monitor) throws IOException;
}
