/*
 * A Gson exclusion strategy that drops every field carrying the ExcludeSerialization annotation.
 */
package com.qualadex.android.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.qualadex.android.annotation.ExcludeSerialization;

/**
 * Leaves out of serialization the fields marked {@link ExcludeSerialization}.
 */
public class SerializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(ExcludeSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No whole class is excluded; skipping is decided field by field.
        return false;
    }
}
