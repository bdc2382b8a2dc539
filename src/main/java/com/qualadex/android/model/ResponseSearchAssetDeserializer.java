/*
 * A Gson deserializer that turns the part of a search response for one asset type into a
 * SparseIntArray mapping each result id to its result order.
 */
package com.qualadex.android.model;

import android.util.SparseIntArray;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualadex.android.Debug;

import java.lang.reflect.Type;

/**
 * Deserializer for search responses: reads the results of one type ({@code {"<type>": [{"id": .., "order": ..}]}})
 * into a map of asset id to result order.
 */
public class ResponseSearchAssetDeserializer implements JsonDeserializer<SparseIntArray> {

    private final String type;

    public ResponseSearchAssetDeserializer(String type) {
        this.type = type;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SparseIntArray idOrder = new SparseIntArray();

        // Anything that is not an object, or that has no array under the type key, yields an empty
        // map.
        if (json.isJsonObject()) {
            JsonElement results = json.getAsJsonObject().get(type);
            if (results != null && results.isJsonArray()) {
                for (JsonElement result : results.getAsJsonArray()) {
                    // Array entries that are not objects are skipped.
                    if (result.isJsonObject()) {
                        JsonObject resultObject = result.getAsJsonObject();
                        // For example, with type flashcards, the entry {"id": 5, "order": 2} maps
                        // 5 to 2; a repeated id keeps the last order it appears with.
                        idOrder.put(resultObject.get("id").getAsInt(), resultObject.get("order").getAsInt());
                    }
                }
            }
        }

        Debug.v("type: %s, results: %d", type, idOrder.size());
        return idOrder;
    }
}
