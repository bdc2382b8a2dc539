/*
 * Holds the saved state of one flashcard (the card, its category, its status id, the raw answer
 * JSON, time spent, correctness and last reset time) and moves it between three forms:
 * ContentValues for the content provider, an Android Parcel, and a database Cursor row. The Cursor
 * constructor reads only the columns that are present, so the same class serves both the plain
 * projection and the bookmark projection. The raw answer string is parsed on demand into one of
 * several entry types, and each parser falls back to an empty entry when the string is null or not
 * valid JSON.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {

    /**
     * Alias given to the joined bookmark id in PROJECTION_BOOKMARKS; the Cursor constructor looks
     * for this exact column name to set bookmarked.
     */
    public static final String BOOKMARKED_ID = "bookmarked_id";

    public static final String[] PROJECTION = {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct"
    };

    /**
     * Same columns as PROJECTION plus the bookmark row id, so the query must include the bookmarks
     * table; a NULL in that column leaves bookmarked false.
     */
    public static final String[] PROJECTION_BOOKMARKS = {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct",

            // Bookmarks table.
            "bookmarks._id AS bookmarked_id"
    };

    @Expose
    private int flashcard_id;

    @Expose
    private int category_id;

    @Expose
    private int flashcard_status_id;

    @Expose
    private String raw_answer_data;

    /**
     * Set only through setAnswerIds; it is not written to ContentValues or the parcel, so every
     * constructor starts it as an empty array rather than null.
     */
    @Expose
    private int[] answer_ids;

    @Expose
    private int time_in_seconds;

    /**
     * Boxed so that a third value, null, can be stored next to true and false; the Cursor
     * constructor maps a NULL column to null and the parcel keeps it with writeValue.
     */
    @Expose
    private Boolean correct;

    /**
     * Serialized to JSON through EmptyOrZeroValueAsJsonNullSerializer rather than as a plain
     * number; in the database and the parcel it is an ordinary long.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long last_reset_at;

    // Not in API. Set when a bookmark column is present in the cursor.
    private boolean bookmarked;

    /**
     * Constructor.
     */
    public FlashcardState() {
        super();
        // Starts answer_ids empty so getAnswerIds never returns null unless setAnswerIds is later
        // given null.
        answer_ids = new int[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Getters:

    public int[] getAnswerIds() {
        return answer_ids;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public int getCategoryId() {
        return category_id;
    }

    // Inherit Javadoc.
    @Override
    public ContentValues getContentValues() {
        // Extends the base values with this class's columns; answer_ids and bookmarked are left
        // out, and a null correct is put as a null value.
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("raw_answer_data", raw_answer_data);
        values.put("time_in_seconds", time_in_seconds);
        values.put("mobile_created_at", getMobileCreatedAt());
        values.put("correct", correct);
        values.put("last_reset_at", last_reset_at);
        return values;
    }

    public Boolean getCorrect() {
        return correct;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    /**
     * Parses raw_answer_data as a HotspotEntry with a fresh Gson on each call; a null string makes
     * Gson return null and invalid JSON throws, and both cases end in an empty HotspotEntry, so
     * callers never get null. The result is a new object, so changing it does not change
     * raw_answer_data.
     */
    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        HotspotEntry hotspotEntry;
        try {
            hotspotEntry = new Gson()
                    .fromJson(raw_answer_data, HotspotEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
            hotspotEntry = null;
        }
        if (hotspotEntry == null) {
            hotspotEntry = new HotspotEntry();
        }
        return hotspotEntry;
    }

    /**
     * Same parse-or-default steps as the hotspot parser, but the fallback is a MatrixGridEntry
     * built around an empty list.
     */
    @NonNull
    public MatrixGridEntry getRawAnswerDataAsMatrixGridEntry() {
        MatrixGridEntry matrixGridEntry;
        try {
            matrixGridEntry = new Gson()
                    .fromJson(raw_answer_data, MatrixGridEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
            matrixGridEntry = null;
        }
        if (matrixGridEntry == null) {
            matrixGridEntry = new MatrixGridEntry(new ArrayList<>());
        }
        return matrixGridEntry;
    }

    /**
     * Same steps for numeric answers; a failed or null parse yields a default AnswerNumericEntry.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        AnswerNumericEntry numericEntry;
        try {
            numericEntry = new Gson().fromJson(raw_answer_data, AnswerNumericEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
            numericEntry = null;
        }
        if (numericEntry == null) {
            numericEntry = new AnswerNumericEntry();
        }
        return numericEntry;
    }

    /**
     * Same steps for ordered answers, defaulting to a new OrderedResponseEntry.
     */
    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        OrderedResponseEntry orderedResponseEntry;
        try {
            orderedResponseEntry = new Gson()
                    .fromJson(raw_answer_data, OrderedResponseEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
            orderedResponseEntry = null;
        }
        if (orderedResponseEntry == null) {
            orderedResponseEntry = new OrderedResponseEntry();
        }
        return orderedResponseEntry;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    // Setters:

    public void setAnswerIds(int[] answer_ids) {
        this.answer_ids = answer_ids;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    public void setLastResetAt(long last_reset_at) {
        this.last_reset_at = last_reset_at;
    }

    public void setRawAnswerData(String raw_answer_data) {
        this.raw_answer_data = raw_answer_data;
    }

    public void setTimeInSeconds(int time_in_seconds) {
        this.time_in_seconds = time_in_seconds;
    }

    /**
     * Write object data to parcel.
     *
     * @param out Parcel to write to.
     * @param flags Flags associated with writing to this parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields go first, and the order of these writes must match the reads in
        // FlashcardState(Parcel) exactly, since a parcel carries no field names.
        super.writeToParcel(out, flags);
        out.writeInt(flashcard_id);
        out.writeInt(category_id);
        out.writeInt(flashcard_status_id);
        out.writeString(raw_answer_data);
        out.writeInt(time_in_seconds);
        out.writeValue(correct);
        out.writeLong(last_reset_at);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; answer_ids and bookmarked are not
     * in the parcel, so they come back as an empty array and false.
     */
    protected FlashcardState(Parcel in) {
        super(in);
        answer_ids = new int[0];
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        raw_answer_data = in.readString();
        time_in_seconds = in.readInt();
        // readValue pairs with writeValue so a null correct survives the round trip.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        last_reset_at = in.readLong();
    }

    /**
     * Builds the object from the cursor's current row; each column is looked up by name and
     * skipped when getColumnIndex returns -1, leaving the field at its default, so any projection
     * holding a subset of these columns works.
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);

        answer_ids = new int[0];

        // Object field for JSON parsing:
        int columnIndex;

        columnIndex = cursor.getColumnIndex("flashcard_id");
        if (columnIndex != -1) {
            flashcard_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("flashcard_status_id");
        if (columnIndex != -1) {
            flashcard_status_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("raw_answer_data");
        if (columnIndex != -1) {
            raw_answer_data = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("time_in_seconds");
        if (columnIndex != -1) {
            time_in_seconds = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("correct");
        if (columnIndex != -1) {
            // SQLite keeps booleans as integers: NULL becomes null, 1 becomes true, and any other
            // number, such as 0 or 2, becomes false.
            correct = cursor.isNull(columnIndex)
                    ? null
                    : cursor.getInt(columnIndex) == 1;
        }
        columnIndex = cursor.getColumnIndex("last_reset_at");
        if (columnIndex != -1) {
            last_reset_at = cursor.getLong(columnIndex);
        }

        // Object field for ORM:
        columnIndex = cursor.getColumnIndex(BOOKMARKED_ID);
        if (columnIndex != -1) {
            // Any non-null bookmark id marks the card as bookmarked; the id itself is not kept.
            bookmarked = !cursor.isNull(columnIndex);
        }
    }

    /**
     * Android uses this static CREATOR to rebuild objects from a Parcel, calling the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {

        @Override
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };
}
