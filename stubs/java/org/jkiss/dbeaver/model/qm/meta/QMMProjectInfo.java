// Stand-in for the host platform's QMMProjectInfo: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * The project of a connection. Only the {@link Include} fields are written when it is nested.
 */
public class QMMProjectInfo {
    @Include
    private final String id;
    @Include
    private final String name;
    private final String path;

    public QMMProjectInfo(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
