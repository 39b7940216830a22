package com.renritor.model.qm.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;

/**
 * Serializer for QM meta objects.
 * Fields of connection and project info which are not marked with {@link org.jkiss.dbeaver.model.qm.meta.Include}
 * are skipped.
 */
public class QMNestedConnectionInfoSerializer<QM_OBJECT extends QMMObject> implements JsonSerializer<QM_OBJECT> {

    /**
     * A separate Gson carries the exclusion strategy. Adapters registered on the outer Gson do not
     * apply inside this tree, because the passed context is never used.
     */
    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new FieldExclusionStrategy())
            .create();

    @Override
    public JsonElement serialize(QM_OBJECT executeInfo, Type type, JsonSerializationContext jsonSerializationContext) {
         return gson.toJsonTree(executeInfo);
    }
}
