/*
 * Holds progress on one checklist: the set of completed item ids, an overall completed flag and
 * two timestamps. Values arrive from a database Cursor, a Parcel or setters, and leave as
 * ContentValues for DatabaseContract.ChecklistStates.CONTENT_URI or as a Parcel; in the Cursor,
 * Parcel and ContentValues paths the base class handles its part first. The id set is JSON text in
 * the database and a Serializable in a Parcel.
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
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashSet;
import java.util.Objects;

@Api(path = "checklist_states")
public class ChecklistState extends BaseState {

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor and writeToParcel
     * must keep the same field order.
     */
    public static final Parcelable.Creator<ChecklistState> CREATOR = new Parcelable.Creator<ChecklistState>() {
        @Override
        public ChecklistState createFromParcel(Parcel source) {
            return new ChecklistState(source);
        }

        @Override
        public ChecklistState[] newArray(int size) {
            return new ChecklistState[size];
        }
    };

    @Expose
    private int user_id;

    @Expose
    private int checklist_id;

    @Expose
    @JsonAdapter(IntegerHashSetSerializer.class)
    private HashSet<Integer> completed_checklist_item_ids = new HashSet<>();

    @Expose
    private boolean completed;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public ChecklistState() {
        super();
    }

    /**
     * Each column is read only if the Cursor has it (getColumnIndex returns -1 otherwise), so a
     * narrow projection leaves the other fields at 0, false or the empty set.
     */
    public ChecklistState(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("checklist_id");
        if (columnIndex != -1) {
            checklist_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("completed_checklist_item_ids");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            // Parses the JSON text that getContentValues stores, using the same type from
            // IntegerHashSetSerializer.getType() so both directions agree.
            completed_checklist_item_ids = new Gson().fromJson(cursor.getString(columnIndex), IntegerHashSetSerializer.getType());
        }

        columnIndex = cursor.getColumnIndex("completed");
        if (columnIndex != -1) {
            // Only a stored 1 reads as true; 0 or any other number reads as false.
            completed = cursor.getInt(columnIndex) == 1;
        }

        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            created_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            updated_at = cursor.getLong(columnIndex);
        }
    }

    public ChecklistState(Parcel in) {
        super(in);

        // Reads in the order writeToParcel writes: checklist id, item id set, completed flag as an
        // int, then created and updated times.
        checklist_id = in.readInt();
        completed_checklist_item_ids = (HashSet<Integer>) in.readSerializable();
        completed = in.readInt() == 1;
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    /**
     * Adding an id already in the set changes nothing, since it is a HashSet.
     */
    public void addCompletedChecklistItemId(int id) {
        completed_checklist_item_ids.add(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; }
        if (other == null || getClass() != other.getClass()) { return false; }

        ChecklistState checklistState = (ChecklistState) other;
        // The set comparison ignores order, so a set of 1 and 2 equals a set of 2 and 1.
        return checklist_id == checklistState.checklist_id &&
                completed == checklistState.completed &&
                created_at == checklistState.created_at &&
                updated_at == checklistState.updated_at &&
                Objects.equals(completed_checklist_item_ids, checklistState.completed_checklist_item_ids);
    }

    public int getChecklistId() {
        return checklist_id;
    }

    @NonNull
    public HashSet<Integer> getCompletedChecklistItemIds() {
        // Returns the live set, so changes made by the caller show up in this object and in later
        // writes.
        return completed_checklist_item_ids;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("checklist_id", checklist_id);
        // Stored as JSON text, since a ContentValues column cannot hold a set.
        contentValues.put("completed_checklist_item_ids", new Gson().toJson(completed_checklist_item_ids, IntegerHashSetSerializer.getType()));
        contentValues.put("completed", completed);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        return contentValues;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistStates.CONTENT_URI;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getUserId() {
        return user_id;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal states give equal hashes; a field
        // added to one needs adding to the other.
        return Objects.hash(checklist_id, completed_checklist_item_ids, completed, created_at, updated_at);
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setChecklistId(int checklistId) {
        this.checklist_id = checklistId;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletedChecklistItemIds(@NonNull HashSet<Integer> completedChecklistItemIds) {
        // Keeps the caller's set itself, so the caller's later changes to it show up here.
        this.completed_checklist_item_ids = completedChecklistItemIds;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class part is written first; the subclass fields must stay in the order the
        // Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(checklist_id);
        dest.writeSerializable(completed_checklist_item_ids);
        dest.writeInt(completed ? 1 : 0);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }
}
