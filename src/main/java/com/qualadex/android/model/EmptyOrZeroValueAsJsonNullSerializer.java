/*
 * Gson serializer that writes an Integer or Long zero, or a null or empty String, as JSON null and
 * hands every other value back to the context unchanged. For example 0 and "" become null, while 5
 * and "abc" are written as they are.
 */
package com.qualadex.android.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer, JsonDeserializer {

    /**
     * Deserialization defers wholly to the context; nothing here reverses the null mapping done by
     * serialize.
     */
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return context.deserialize(json, typeOfT);
    }

    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof Integer) {
            int i = (Integer) src;
            return i == 0 ? JsonNull.INSTANCE : context.serialize(src, typeOfSrc);
        } else if (src instanceof Long) {
            long l = (Long) src;
            return l == 0 ? JsonNull.INSTANCE : context.serialize(src, typeOfSrc);
        } else if (src instanceof String) {
            String s = (String) src;
            return TextUtils.isEmpty(s) ? JsonNull.INSTANCE : context.serialize(src, typeOfSrc);
        }
        return context.serialize(src, typeOfSrc);
    }
}
