/*
 * Stores one attachment's state: its id, elapsed seconds, a nullable current position in seconds
 * and a total time. The record moves between a cursor row, ContentValues, a Parcel and Gson JSON,
 * where the @Expose fields are the ones sent. The cursor constructor first lets BaseState read the
 * shared columns, then reads its own columns, with an optional "attachment_states_" prefix for
 * joined queries. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them, after the BaseState fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

@Api(path = "attachment_states")
public class AttachmentState extends BaseState {

    //-------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------

    @Expose
    private int attachment_id;

    @Expose
    private int elapsed_seconds;

    /**
     * Kept as a nullable Integer so "no position" stays distinct from a position of zero seconds.
     */
    @Expose
    private Integer current_timestamp;

    /**
     * Sent to JSON through the custom adapter instead of the default int handling.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int total_time;

    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public AttachmentState() {
    }

    //-------------------------------------------------------------------
    // Parcelable Methods
    //-------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    //-------------------------------------------------------------------
    // Getters / Setters
    //-------------------------------------------------------------------

    public int getAttachmentId() {
        return attachment_id;
    }

    @Override
    public ContentValues getContentValues() {
        // The base values hold only the _id, synced and mobile_created_at fields that are set; the
        // four fields below are always added, and a null current_timestamp is put as a null value.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("attachment_id", attachment_id);
        contentValues.put("elapsed_seconds", elapsed_seconds);
        contentValues.put("current_timestamp", current_timestamp);
        contentValues.put("total_time", total_time);
        return contentValues;
    }

    @Nullable
    public Integer getCurrentTimestamp() {
        return current_timestamp;
    }

    @Nullable
    public Long getCurrentTimestampAsMillis() {
        // Converts the stored seconds to milliseconds, so 90 becomes 90000; a null position stays
        // null instead of becoming 0.
        return (current_timestamp != null) ? TimeUnit.SECONDS.toMillis(current_timestamp) : null;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AttachmentStates.CONTENT_URI;
    }

    public int getElapsedSeconds() {
        return elapsed_seconds;
    }

    public int getTotalTime() {
        return total_time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), attachment_id, elapsed_seconds, current_timestamp, total_time);
    }

    public void setAttachmentId(int attachmentId) {
        this.attachment_id = attachmentId;
    }

    public void setCurrentTimestamp(@Nullable Integer currentTimestamp) {
        this.current_timestamp = currentTimestamp;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsed_seconds = elapsedSeconds;
    }

    public void setTotalTime(int totalTime) {
        this.total_time = totalTime;
    }

    //-------------------------------------------------------------------
    // Parcelable Methods
    //-------------------------------------------------------------------

    public static final Parcelable.Creator<AttachmentState> CREATOR = new Parcelable.Creator<AttachmentState>() {

        @Override
        public AttachmentState createFromParcel(Parcel in) {
            return new AttachmentState(in);
        }

        @Override
        public AttachmentState[] newArray(int size) {
            return new AttachmentState[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so the private Parcel constructor must call super(in) before
        // reading these four fields in this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(attachment_id);
        dest.writeInt(elapsed_seconds);
        // Written as a Serializable rather than an int so a null position survives the round trip;
        // it is read back with the cast in the Parcel constructor.
        dest.writeSerializable(current_timestamp);
        dest.writeInt(total_time);
    }

    //-------------------------------------------------------------------
    // Constructors (Database Methods)
    //-------------------------------------------------------------------

    public AttachmentState(Cursor cursor) {
        // Uses unprefixed column names, for rows queried straight from the attachment states
        // table.
        this(cursor, false);
    }

    public AttachmentState(Cursor cursor, boolean prefixedColumns) {
        // The base constructor always reads _id, mobile_created_at and synced by their plain
        // names, even when prefixedColumns is true.
        super(cursor);

        // With the prefix, "current_timestamp" becomes "attachment_states_current_timestamp",
        // which matches the alias in BookmarkState.PROJECTION_JOIN_ASSET.
        String tableName = "";
        if (prefixedColumns) {
            tableName = "attachment_states_";
        }

        int attachmentIdColumnIndex = cursor.getColumnIndex(tableName + "attachment_id");
        // An index of -1 means the column is not in the projection, so the field keeps its default
        // of 0.
        if (attachmentIdColumnIndex != -1) {
            this.attachment_id = cursor.getInt(attachmentIdColumnIndex);
        }

        int elapsedSecondsColumnIndex = cursor.getColumnIndex(tableName + "elapsed_seconds");
        if (elapsedSecondsColumnIndex != -1) {
            this.elapsed_seconds = cursor.getInt(elapsedSecondsColumnIndex);
        }

        int currentTimestampColumnIndex = cursor.getColumnIndex(tableName + "current_timestamp");
        // The isNull check keeps an SQL NULL as null, rather than reading it as a number through
        // getInt.
        if (currentTimestampColumnIndex != -1 && !cursor.isNull(currentTimestampColumnIndex)) {
            this.current_timestamp = cursor.getInt(currentTimestampColumnIndex);
        }

        int totalTimeColumnIndex = cursor.getColumnIndex(tableName + "total_time");
        if (totalTimeColumnIndex != -1) {
            this.total_time = cursor.getInt(totalTimeColumnIndex);
        }
    }

    private AttachmentState(Parcel in) {
        // Mirrors writeToParcel: base fields, then id, elapsed seconds, the serialized timestamp
        // and total time.
        super(in);
        this.attachment_id = in.readInt();
        this.elapsed_seconds = in.readInt();
        this.current_timestamp = (Integer) in.readSerializable();
        this.total_time = in.readInt();
    }

}
