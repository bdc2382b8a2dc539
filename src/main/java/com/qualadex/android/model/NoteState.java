/*
 * Represents a user's note on a notable item (an id plus a type) seen within a context (another id
 * plus a type). It converts the note between a database cursor row, ContentValues for the notes
 * provider uri, and a Parcel. The cursor constructor copies only the columns the query returned,
 * so a narrower projection leaves the rest at zero or null. A null type is written to the database
 * as an empty string and read back as null, so it survives the round trip.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "notes")
public class NoteState extends BaseState {

    /**
     * Columns for a notes query, each prefixed with its table so the names stay unambiguous if the
     * query joins other tables.
     */
    public static final String[] PROJECTION = {
            "notes._id",
            "notes.notable_id",
            "notes.notable_type",
            "notes.context_id",
            "notes.context_type",
            "notes.content",
            "notes.created_at",
            "notes.updated_at",
            "notes.deleted",
            "notes.synced" };

    /**
     * Together with notable_type, identifies the item this note is attached to; stays 0 when built
     * from a cursor that lacks the column.
     */
    @Expose
    private int notable_id;

    @Expose
    private String notable_type;

    @Expose
    private int context_id;

    @Expose
    private String context_type;

    @Expose
    private String content;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Builds a note from explicit values; the deleted flag goes through the base class's
     * setDeleted rather than a field of this class.
     */
    public NoteState(int notableId, String notableType, int contextId, String contextType, String content,
                     long createdAt, long updatedAt, boolean deleted) {
        this.notable_id = notableId;
        this.notable_type = notableType;
        this.context_id = contextId;
        this.context_type = contextType;
        this.content = content;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        setDeleted(deleted);
    }

    public NoteState(Cursor cursor) {
        // Lets the base class read its own columns before the note-specific ones.
        super(cursor);
        int index = cursor.getColumnIndex("notable_id");
        // getColumnIndex returns -1 for a column absent from the projection, so the field keeps
        // its default instead of the read failing.
        if (index != -1) {
            notable_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("notable_type");
        if (index != -1) {
            // An empty string becomes null, undoing getContentValues: a null type stored as ""
            // reads back as null.
            notable_type = TextUtils.isEmpty(cursor.getString(index)) ? null : cursor.getString(index);
        }
        index = cursor.getColumnIndex("context_id");
        if (index != -1) {
            context_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("context_type");
        if (index != -1) {
            context_type = TextUtils.isEmpty(cursor.getString(index)) ? null : cursor.getString(index);
        }
        index = cursor.getColumnIndex("content");
        if (index != -1) {
            content = cursor.getString(index);
        }
        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            // The flag is stored as an integer; only the value 1 counts as deleted, so 0 or any
            // other number reads as not deleted.
            setDeleted(cursor.getInt(index) == 1);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("notable_id", notable_id);
        // A null type is stored as an empty string, which the cursor constructor turns back into
        // null.
        contentValues.put("notable_type", (notable_type != null) ? notable_type : "");
        contentValues.put("context_id", context_id);
        contentValues.put("context_type", (context_type != null) ? context_type : "");
        contentValues.put("content", content);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        contentValues.put("deleted", isDeleted());
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    public int getNotableId() {
        return notable_id;
    }

    public String getNotableType() {
        return notable_type;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's fields go first; NoteState(Parcel) reads them back through super(in)
        // before these, so both orders must match.
        super.writeToParcel(dest, flags);
        dest.writeInt(notable_id);
        // Unlike getContentValues, a null type is written as it is, so the parcel keeps null
        // without the empty-string substitution.
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected NoteState(Parcel in) {
        super(in);
        notable_id = in.readInt();
        notable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
        content = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    /**
     * Required by Parcelable so Android can recreate notes from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel in) {
            return new NoteState(in);
        }

        @Override
        public NoteState[] newArray(int size) {
            return new NoteState[size];
        }
    };
}
