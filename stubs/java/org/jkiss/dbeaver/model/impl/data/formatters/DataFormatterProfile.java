// Stand-in for the host platform's data formatter profile and format settings: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.data.formatters;

import java.util.Locale;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Formatters for one locale: "number" and "timestamp" (yyyy-MM-dd HH:mm:ss.SSS); any other id
 * gets DefaultDataFormatter. It serves as the format settings too, with scientific notation off
 * unless asked for.
 */
public class DataFormatterProfile implements DBDDataFormatterProfile, DBDFormatSettings {

    private final Locale locale;
    private final boolean useScientificNumericFormat;

    public DataFormatterProfile(Locale locale, boolean useScientificNumericFormat) {
        this.locale = locale;
        this.useScientificNumericFormat = useScientificNumericFormat;
    }

    @Override
    public DBDDataFormatter createFormatter(String typeId, DBSTypedObject type) {
        return switch (typeId) {
            case "number" -> new NumberDataFormatter(locale);
            case "timestamp" -> new DateTimeDataFormatter("yyyy-MM-dd HH:mm:ss.SSS", locale);
            default -> DefaultDataFormatter.INSTANCE;
        };
    }

    @Override
    public DBDDataFormatterProfile getDataFormatterProfile() {
        return this;
    }

    @Override
    public boolean isUseScientificNumericFormat() {
        return useScientificNumericFormat;
    }
}
