// Stand-in for the host platform's DBPImage: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * An image the host can show (for example an icon).
 */
public interface DBPImage {
}
