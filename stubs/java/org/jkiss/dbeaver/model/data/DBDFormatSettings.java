// Stand-in for the host platform's DBDFormatSettings: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

public interface DBDFormatSettings {

    DBDDataFormatterProfile getDataFormatterProfile();

    boolean isUseScientificNumericFormat();
}
