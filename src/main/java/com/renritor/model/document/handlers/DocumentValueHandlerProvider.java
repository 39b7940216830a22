/*
 * Chooses a value handler from the typed object's data kind. Boolean, string, array, struct and
 * binary kinds get shared singletons. Numeric and date-time kinds get a new handler on each call,
 * built from the given format settings. Kinds not listed, including DOCUMENT, fall back to the
 * string handler.
 */
package com.renritor.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class DocumentValueHandlerProvider implements DBDValueHandlerProvider {

    @NotNull
    @Override
    public DBDValueHandler getValueHandler(@NotNull DBPDataSource dataSource, @NotNull DBDFormatSettings preferences, @NotNull DBSTypedObject typedObject) {
        switch (typedObject.getDataKind()) {
            case BOOLEAN:
                return DocumentBooleanValueHandler.INSTANCE;
            case NUMERIC:
                // A new instance per request, so each one keeps its own cached formatter and
                // scientific-notation choice.
                return new DocumentNumberValueHandler(typedObject, preferences);
            case STRING:
                return DocumentStringValueHandler.INSTANCE;
            case DATETIME:
                return new DocumentTimestampValueHandler(preferences);
            case ARRAY:
                return DocumentListValueHandler.INSTANCE;
            case STRUCT:
                return DocumentMapValueHandler.INSTANCE;
            case BINARY:
                return DocumentContentValueHandler.INSTANCE;
            // Any other kind, such as DOCUMENT or ROWID, is treated as a string.
            default:
                return DocumentStringValueHandler.INSTANCE;
        }
    }

}
