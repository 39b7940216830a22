// Stand-in for the host platform's DBPExternalConfiguration: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * A configuration kept outside the data sources file; the serializer hands a map of them to its
 * hooks. Nothing here reads or fills one.
 */
public class DBPExternalConfiguration {
}
