/*
 * Abstract base for locally stored state records that sync with the server: a local row _id, a
 * deleted flag, a mobile creation time and a synced flag. getContentValues adds a field only when
 * it holds a non-default value, so unset values are left out of inserts and updates. The cursor
 * constructor reads _id, mobile_created_at and synced by plain column names, and the Parcel form
 * writes and reads all four fields in a fixed order that subclasses extend after calling super.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

public abstract class BaseState extends Asset {

    //-------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------

    private int _id;

    @Expose
    private boolean deleted;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long mobile_created_at;

    private boolean synced;

    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public BaseState() {
    }

    //-------------------------------------------------------------------
    // Abstract Methods
    //-------------------------------------------------------------------

    public abstract Uri getDatabaseUri();

    //-------------------------------------------------------------------
    // Other Methods
    //-------------------------------------------------------------------

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        // Zero is skipped, so a record without a row id sends no _id value.
        if (_id > 0) {
            contentValues.put("_id", _id);
        }

        // Only true is written; because false is omitted, an update built from these values never
        // sets synced back to false.
        if (synced) {
            contentValues.put("synced", synced);
        }

        // A zero timestamp is left out; BookmarkState puts the value again without this check.
        if (mobile_created_at > 0L) {
            contentValues.put("mobile_created_at", mobile_created_at);
        }

        return contentValues;
    }

    public int getId() {
        return _id;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    //-------------------------------------------------------------------
    // Parcelable Methods
    //-------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is _id, mobile_created_at, deleted, synced; the Parcel constructor reads in
        // exactly this sequence.
        dest.writeInt(this._id);
        dest.writeLong(this.mobile_created_at);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.synced ? (byte) 1 : (byte) 0);
    }

    //-------------------------------------------------------------------
    // Constructors (Database Methods)
    //-------------------------------------------------------------------

    public BaseState(Cursor cursor) {
        // deleted is not read here; subclasses such as BookmarkState read it from their own
        // columns.
        int idColumnIndex = cursor.getColumnIndex("_id");
        if (idColumnIndex != -1) {
            this._id = cursor.getInt(idColumnIndex);
        }

        int mobileCreatedAtColumnIndex = cursor.getColumnIndex("mobile_created_at");
        if (mobileCreatedAtColumnIndex != -1) {
            this.mobile_created_at = cursor.getLong(mobileCreatedAtColumnIndex);
        }

        int syncedColumnIndex = cursor.getColumnIndex("synced");
        if (syncedColumnIndex != -1) {
            // Synced is stored as an integer, and only the value 1 counts as true.
            this.synced = cursor.getInt(syncedColumnIndex) == 1;
        }
    }

    public BaseState(Parcel in) {
        this._id = in.readInt();
        this.mobile_created_at = in.readLong();
        this.deleted = in.readByte() != 0;
        this.synced = in.readByte() != 0;
    }
}
