// Stand-in for the host platform's DBDBinaryFormatter: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * Turns a range of bytes into text.
 */
public interface DBDBinaryFormatter {

    String toString(byte[] bytes, int offset, int length);
}
