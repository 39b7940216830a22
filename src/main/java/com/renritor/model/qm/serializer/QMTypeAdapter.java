/*
 * Reads and writes QM meta objects polymorphically. On reading, the "type" property selects the
 * concrete object class, and Gson then fills that class from the same JSON tree. On writing, the
 * object goes back to the Gson context as it is.
 */
package com.renritor.model.qm.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMetaObjectType;

public class QMTypeAdapter implements JsonSerializer<QMMObject>, JsonDeserializer<QMMObject> {

    private static final String EVENT_TYPE_FIELD = "type";

    @Override
    public QMMObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement eventTypeElement = jsonObject.get(EVENT_TYPE_FIELD);
        // A missing "type" property is reported with the whole element, so the bad input shows up
        // in the exception.
        if (eventTypeElement == null) {
            throw new JsonParseException("Event type not present: " + jsonElement);
        }
        // For example, "type":"X" resolves the meta object type named X and takes its object
        // class; the null check below covers a type that maps to no class.
        Class<? extends QMMObject> resultClass = QMMetaObjectType.valueOf(eventTypeElement.getAsString()).getObjectClass();
        if (resultClass == null) {
            throw new JsonParseException("Unknown event: " + eventTypeElement);
        }
        return jsonDeserializationContext.deserialize(jsonElement, resultClass);
    }

    @Override
    public JsonElement serialize(QMMObject qmmObject, Type type, JsonSerializationContext jsonSerializationContext) {
        // Gson serializes by the object's runtime class, so subclass fields are written and not
        // only those of the declared type.
        return jsonSerializationContext.serialize(qmmObject);
    }

}
