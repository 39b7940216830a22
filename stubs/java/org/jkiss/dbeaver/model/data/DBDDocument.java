// Stand-in for the host platform's DBDDocument: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * A whole document value with a root node and a content type.
 */
public interface DBDDocument extends DBDValue {

    String getDocumentContentType();

    Object getRootNode();
}
