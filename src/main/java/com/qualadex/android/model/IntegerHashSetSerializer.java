/*
 * Gson adapter pair for HashSet<Integer> that replaces nulls with empty collections. When
 * deserialize receives JSON null it returns an empty set, and when serialize receives a null set
 * it returns []. Any other value is handed back to the context with the shared type token, which
 * getType exposes for registration.
 */
package com.qualadex.android.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;

public class IntegerHashSetSerializer implements JsonSerializer<HashSet<Integer>>, JsonDeserializer<HashSet<Integer>> {

    private static final Type mType = new TypeToken<HashSet<Integer>>(){}.getType();

    public static Type getType() {

        return mType;
    }

    @Override
    public HashSet<Integer> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (json.isJsonNull()) {

            return new HashSet<>();
        } else {

            return context.deserialize(json, mType);
        }
    }

    @Override
    public JsonElement serialize(HashSet<Integer> src, Type typeOfSrc, JsonSerializationContext context) {

        if (src == null) {

            return new JsonArray();
        } else {

            return context.serialize(src, mType);
        }
    }
}
