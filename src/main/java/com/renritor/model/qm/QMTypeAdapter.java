/*
 * Converts query-manager meta objects to and from JSON with Gson. Deserializing reads the integer
 * "id" field, finds the concrete subclass registered for that id among the QMMetaObjectType
 * values, and has a default Gson instance build that subclass. Serializing writes the object's
 * runtime fields with the same default instance.
 */
package com.renritor.model.qm;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMetaObjectType;

public class QMTypeAdapter implements JsonSerializer<QMMObject>, JsonDeserializer<QMMObject> {
    private static final String EVENT_ID_FIELD = "id";

    private final Gson gson = new Gson();

    /**
     * Built once per adapter instance; Collectors.toMap throws during construction if two enum
     * values share an id.
     */
    private final Map<Integer, Class<? extends QMMObject>> eventClassById = Arrays.stream(QMMetaObjectType.values())
            .collect(Collectors.toMap(QMMetaObjectType::getId, QMMetaObjectType::getObjectClass));

    @Override
    public QMMObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Non-object JSON, such as an array or primitive, makes Gson throw here before the id
        // check.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement eventTypeElement = jsonObject.get(EVENT_ID_FIELD);
        if (eventTypeElement == null) {
            throw new JsonParseException("Event type not present: " + jsonElement);
        }

        final Class<? extends QMMObject> resultClass = eventClassById.get(eventTypeElement.getAsInt());
        if (resultClass == null) {
            throw new JsonParseException("Unknown event: " + eventTypeElement);
        } else {
            return gson.fromJson(jsonElement, resultClass);
        }
    }

    @Override
    public JsonElement serialize(QMMObject qmmObject, Type type, JsonSerializationContext jsonSerializationContext) {
        // The runtime class of qmmObject decides which fields are written.
        return gson.toJsonTree(qmmObject);
    }
}
