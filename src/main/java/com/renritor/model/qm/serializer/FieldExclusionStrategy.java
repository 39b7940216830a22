/*
 * Tells Gson which fields to leave out. For connection and project info objects, only fields
 * annotated with Include are written; fields of every other class are kept, and no whole class is
 * ever skipped.
 */
package com.renritor.model.qm.serializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.jkiss.dbeaver.model.qm.meta.Include;
import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMProjectInfo;

public class FieldExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The declaring class must match exactly, so a field inherited from a superclass of these
        // two classes is never filtered.
        if (f.getDeclaringClass() == QMMConnectionInfo.class || f.getDeclaringClass() == QMMProjectInfo.class) {
            return f.getAnnotation(Include.class) == null;
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
