// Stand-in for the host platform's NioPathProvider: only the members this plug-in calls.
package org.jkiss.api;

import java.io.IOException;
import java.nio.file.Path;

public interface NioPathProvider {

    Path getPathByStringOrUri(ObjectWithContextParameters context, String pathOrUri) throws IOException;
}
