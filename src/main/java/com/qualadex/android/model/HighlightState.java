/*
 * Models one saved text highlight and moves it between four forms: ContentValues and Cursor rows
 * for the highlights table, a Parcel, Gson's exposed-field JSON, and a separate JSON shape
 * exchanged with the JavaScript highlighter. The highlighter path uses a fresh GsonBuilder in each
 * of the two static methods, each registering one private adapter that handles only sectionId,
 * text and occurrence, plus errorCode on the way in. The database, Parcel and Cursor paths each
 * call the superclass first and then handle the five subclass fields, so the orders in which they
 * read and write must match.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Persisted highlight state. This stores the selected section, the highlighted
 * text, and the occurrence, so that the same text appearing more than once can be
 * told apart.
 */
@SuppressWarnings("unused")
@Api(path = "highlights")
public class HighlightState extends BaseState {

    /**
     * An error code constant. The deserializer copies whatever errorCode the highlighter sends
     * into js_error_code, where it can be compared with this value.
     */
    public static final int JS_MULTI_SECTION_ERROR = 100;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int resource_id;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String resource_type;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String highlight_text;
    @Expose
    private int occurrence;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String section_id;

    /**
     * Never written to ContentValues or the Parcel, so the value only exists on objects returned
     * by fromHighlighterJson or set by hand.
     */
    private int js_error_code; // Filled when deserializing the Javascript output into HighlightState's

    /**
     * The adapter is registered for exactly HighlightState, so the exposed-field mapping is
     * bypassed and only the keys read by HighlightJavascriptDeserializer matter.
     */
    public static HighlightState fromHighlighterJson(String json) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Type type = new TypeToken<HighlightState>(){}.getType();
        gsonBuilder.registerTypeAdapter(type, new HighlightJavascriptDeserializer());
        return gsonBuilder.create().fromJson(json, type);
    }

    /**
     * Builds the JSON array that goes back to the highlighter. Resource id, resource type and
     * error code are left out, so only sectionId, text and occurrence round-trip. An empty list
     * yields [].
     */
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStateArrayList) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Type type = new TypeToken<ArrayList<HighlightState>>(){}.getType();
        gsonBuilder.registerTypeAdapter(type, new HighlightJavascriptSerializer());
        return gsonBuilder.create().toJson(highlightStateArrayList, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Superclass columns come first. The deleted column is filled from isDeleted(), and the
        // Cursor constructor reads it back as true only when it equals 1.
        ContentValues values = super.getContentValues();
        values.put("highlight_text", highlight_text);
        values.put("occurrence", occurrence);
        values.put("section_id", section_id);
        values.put("resource_id", resource_id);
        values.put("resource_type", resource_type);
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    public int getJsErrorCode() {
        return js_error_code;
    }

    public int getOccurrence() {
        return occurrence;
    }

    public int getResourceId() {
        return resource_id;
    }

    public String getResourceType() {
        return resource_type;
    }

    public String getSectionId() {
        return section_id;
    }

    public void setHighlightText(String highlightText) {
        highlight_text = highlightText;
    }

    public void setJsErrorCode(int errorCode) {
        js_error_code = errorCode;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public void setResourceId(int resourceId) {
        resource_id = resourceId;
    }

    public void setResourceType(String resourceType) {
        resource_type = resourceType;
    }

    public void setSectionId(String sectionId) {
        section_id = sectionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After super, the order is highlight_text, occurrence, section_id, resource_id,
        // resource_type. HighlightState(Parcel) must read in exactly this order, or values come
        // back in the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeString(highlight_text);
        dest.writeInt(occurrence);
        dest.writeString(section_id);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
    }

    public HighlightState() {
    }

    /**
     * Columns absent from the cursor's projection give index -1 and are skipped, leaving the field
     * at null or 0, so partial projections are accepted.
     */
    public HighlightState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("highlight_text");
        if (index != -1) {
            highlight_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("occurrence");
        if (index != -1) {
            occurrence = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("section_id");
        if (index != -1) {
            section_id = cursor.getString(index);
        }

        index = cursor.getColumnIndex("resource_id");
        if (index != -1) {
            resource_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("resource_type");
        if (index != -1) {
            resource_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            // Any stored value other than 1, including 0, sets deleted to false.
            setDeleted(cursor.getInt(index) == 1);
        }
    }

    /**
     * Reads in the same order that writeToParcel writes. js_error_code is not restored and stays
     * 0.
     */
    public HighlightState(Parcel dest) {
        super(dest);
        highlight_text = dest.readString();
        occurrence = dest.readInt();
        section_id = dest.readString();
        resource_id = dest.readInt();
        resource_type = dest.readString();
    }

    private static class HighlightJavascriptDeserializer implements JsonDeserializer<HighlightState> {

        @Override
        public HighlightState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final HighlightState highlightState = new HighlightState();

            // getAsJsonObject throws if the highlighter sends an array or a primitive instead of
            // an object.
            final JsonObject jsonObject = json.getAsJsonObject();

            final JsonElement errorCodeJsonElement = jsonObject.get("errorCode");
            // An errorCode key takes priority. When it is present, the result carries only the
            // code and leaves section, text and occurrence at null and 0. For example,
            // {"errorCode":100} gives js_error_code 100, equal to JS_MULTI_SECTION_ERROR, and
            // nothing else.
            if (errorCodeJsonElement != null) {
                highlightState.setJsErrorCode(errorCodeJsonElement.getAsInt());
            } else {
                // Without an errorCode, all three keys are required. get returns null for a
                // missing key, and the getAs call that follows then throws.
                highlightState.setSectionId(jsonObject.get("sectionId").getAsString());
                highlightState.setHighlightText(jsonObject.get("text").getAsString());
                highlightState.setOccurrence(jsonObject.get("occurrence").getAsInt());
            }

            return highlightState;
        }
    }

    private static class HighlightJavascriptSerializer implements JsonSerializer<ArrayList<HighlightState>> {

        @Override
        public JsonElement serialize(ArrayList<HighlightState> src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonArray jsonArray = new JsonArray();
            // Each state becomes one object, in list order, so the array mirrors the list's
            // sequence.
            for (HighlightState highlightState : src) {
                final JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("sectionId", highlightState.getSectionId());
                jsonObject.addProperty("text", highlightState.getHighlightText());
                jsonObject.addProperty("occurrence", highlightState.getOccurrence());
                jsonArray.add(jsonObject);
            }
            return jsonArray;
        }
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<HighlightState> CREATOR = new Parcelable.Creator<HighlightState>() {
        @Override
        public HighlightState createFromParcel(Parcel source) {
            return new HighlightState(source);
        }

        @Override
        public HighlightState[] newArray(int size) {
            return new HighlightState[size];
        }
    };
}
