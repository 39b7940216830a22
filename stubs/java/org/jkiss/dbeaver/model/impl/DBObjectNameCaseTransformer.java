// Stand-in for the host platform's DBObjectNameCaseTransformer: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

/**
 * Value transformer named by editable name properties: the host turns an edited name into the
 * case its data source stores names in. Only named here; nothing runs it.
 */
public class DBObjectNameCaseTransformer {
}
