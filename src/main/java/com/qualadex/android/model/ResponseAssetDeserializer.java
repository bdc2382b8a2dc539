/*
 * Gson deserializer that turns an API response into a ResponseData list of one asset class. It
 * accepts a top-level array, an object holding an array under "records", an object holding an
 * array under the first path segment of the class's @Api path, or a bare object taken as a single
 * asset. When both keyed arrays are present, their records are appended into the same list. Each
 * record is parsed by a separate Gson that binds only @Expose fields.
 */
package com.qualadex.android.model;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;

import java.lang.reflect.Type;

/**
 * Deserializer for response assets.
 */
public class ResponseAssetDeserializer implements JsonDeserializer<ResponseData> {

    private Class<? extends Asset> asset;
    private Gson gson;

    public ResponseAssetDeserializer(Class<? extends Asset> asset) {
        this.asset = asset;

        // Records are parsed with this Gson rather than the passed context, so only @Expose fields
        // are bound.
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * Appends each object element and skips numbers, strings and nulls. It sets totalRecords from
     * meta.total_records only when a wrapper object is given. Both keyed-array calls read the same
     * root meta, so the count is the same either way.
     */
    private void parseAsJsonArray(@Nullable JsonObject jsonObject,
            @NonNull JsonArray jsonArray,
            @NonNull ResponseData<Asset> responseData) {
        for (JsonElement record : jsonArray) {
            if (record.isJsonObject()) {
                responseData.assets.add(parseJsonObject(record.getAsJsonObject()));
            }
        }
        if (jsonObject != null) {
            JsonElement metaElement = jsonObject.get("meta");
            if (metaElement != null && metaElement.isJsonObject()) {
                JsonElement totalRecordsElement = metaElement.getAsJsonObject().get("total_records");
                if (totalRecordsElement != null && totalRecordsElement.isJsonPrimitive()) {
                    responseData.totalRecords = totalRecordsElement.getAsInt();
                }
            }
        }
    }

    private void parseAsJsonObject(@NonNull JsonObject jsonObject,
            @NonNull ResponseData<Asset> responseData) {
        responseData.assets.add(parseJsonObject(jsonObject));

    }

    public Asset parseJsonObject(JsonObject jsonObject) {
        return gson.fromJson(jsonObject, asset);
    }

    @Override
    public ResponseData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Api anno = asset.getAnnotation(Api.class);
        String alternatePath = null;
        if (anno != null) {
            // take the first segment of the path
            String path = Uri.parse(anno.path()).getPathSegments().get(0);
            alternatePath = path;
        }
        Debug.v("alternatePath: %s", alternatePath);

        boolean parsed = false;
        ResponseData<Asset> responseData = new ResponseData<>();

        if (json.isJsonObject()) {
            JsonObject rootObject = json.getAsJsonObject();

            // default records
            JsonElement records = rootObject.get("records");
            if (records != null && records.isJsonArray()) {
                Debug.v("found records");
                parseAsJsonArray(rootObject, records.getAsJsonArray(), responseData);
                parsed = true;
            }

            // path results
            JsonElement pathRecords = rootObject.get(alternatePath);
            // This check runs even when "records" was already found, so both arrays can add to the
            // same list.
            if (pathRecords != null && pathRecords.isJsonArray()) {
                Debug.v("found alternate path records");
                parseAsJsonArray(rootObject, pathRecords.getAsJsonArray(), responseData);
                parsed = true;
            }

            // otherwise treat the root object as a single asset
            if (!parsed && rootObject.isJsonObject()) {
                Debug.v("found object");
                parseAsJsonObject(rootObject, responseData);
            }
        }
        else if (json.isJsonArray()) {
            JsonArray jsonArray = json.getAsJsonArray();
            Debug.v("found array");
            // A bare array carries no meta block, so null is passed and totalRecords is not set.
            parseAsJsonArray(null, jsonArray, responseData);
        }

        // Input that is neither an object nor an array returns an empty ResponseData rather than
        // throwing.
        return responseData;
    }
}
