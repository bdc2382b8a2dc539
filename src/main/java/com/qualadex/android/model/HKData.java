/*
 * Reads three string fields, content_id, content_thumbnail_url and content_title, out of a Gson
 * JSON element and writes itself back to JSON in toString.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;

public class HKData {

    @Expose private String content_id;
    @Expose private String content_thumbnail_url;
    @Expose private String content_title;

    /**
     * Any failure, such as a null element, a non-object element or a missing key, is caught;
     * fields read before the failure keep their values and the rest stay null, so a missing
     * thumbnail URL leaves the title null too.
     */
    public HKData(@Nullable JsonElement hkDataElement) {
        Debug.v();
        try {
            final JsonObject hkDataObject = hkDataElement.getAsJsonObject();
            content_id = hkDataObject.get("content_id").getAsString();
            content_thumbnail_url = hkDataObject.get("content_thumbnail_url").getAsString();
            content_title = hkDataObject.get("content_title").getAsString();
        } catch (Exception e) {
            // The hk_data element is malformed so skip it
        }
    }

    public String getContentId() {
        return content_id;
    }

    public String getContentThumbnailUrl() {
        return content_thumbnail_url;
    }

    public String getContentTitle() {
        return content_title;
    }

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
