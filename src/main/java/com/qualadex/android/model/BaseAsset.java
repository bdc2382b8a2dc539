/*
 * Abstract base for server-backed assets that carry an int id, a deleted flag and a local
 * purchased flag. Subclasses supply their own database insert and delete operations and content
 * URI, and they build on the id-only ContentValues given here. Equality needs the same runtime
 * class, id and purchased flag, while the hash uses only the id, which stays consistent because
 * equal objects share an id. The asset type string is read from the @AssetType annotation on the
 * runtime subclass.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

public abstract class BaseAsset extends Asset implements Syncable {

    //-------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------

    public static final String ID = "id";

    //-------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------

    @Expose
    protected int id;

    @Expose
    protected boolean deleted;

    private boolean purchased;

    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public BaseAsset() {
    }

    //-------------------------------------------------------------------
    // Abstract Methods
    //-------------------------------------------------------------------

    public abstract ArrayList<ContentProviderOperation> createInsertDatabaseOperations();

    public abstract ArrayList<ContentProviderOperation> createDeleteDatabaseOperations();

    public abstract Uri getDatabaseUri();

    //-------------------------------------------------------------------
    // Other Methods
    //-------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Comparing getClass() means two different subclasses with the same id are never equal.
        if (o == null || getClass() != o.getClass()) { return false; }
        BaseAsset baseAsset = (BaseAsset) o;
        return (id == baseAsset.id) &&
                (purchased == baseAsset.purchased);
    }

    public ContentValues getContentValues() {
        // Only the id is put here; the deleted and purchased flags are not part of these values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        return contentValues;
    }

    @Override
    public int getId() {
        return id;
    }

    @Nullable
    @Override
    public String getType() {
        // getClass() is the concrete subclass, so its annotation decides the type; a subclass
        // without @AssetType yields null.
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return (assetType != null) ? assetType.type() : null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean isHighlightable() {
        // Defaults to false for every asset unless a subclass overrides it.
        return false;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    //-------------------------------------------------------------------
    // Parcelable Methods
    //-------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id then purchased as one byte; the Parcel constructor reads them back in the same
        // order, and deleted is not part of the parcel.
        dest.writeInt(this.id);
        dest.writeByte((byte)(this.purchased ? 1 : 0));
    }

    //-------------------------------------------------------------------
    // Constructors (Database Methods)
    //-------------------------------------------------------------------

    public BaseAsset(Cursor cursor) {
        // Only the id is read from the row; if the column is absent it stays 0.
        int idColumnIndex = cursor.getColumnIndex("id");
        if (idColumnIndex != -1) {
            this.id = cursor.getInt(idColumnIndex);
        }
    }

    public BaseAsset(Parcel in) {
        this.id = in.readInt();
        // Any nonzero byte counts as purchased, matching the 1 or 0 written by writeToParcel.
        this.purchased = in.readByte() != 0;
    }
}
