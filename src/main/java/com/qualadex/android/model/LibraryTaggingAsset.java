/*
 * Models one library tagging that ties a tag to a parent at a sort position. It moves that record
 * between three forms: Gson JSON through the @Expose fields, a database row through ContentValues
 * and a Cursor, and an Android Parcel. Sync code can ask it for one insert or one delete
 * ContentProviderOperation on the library taggings content URI. Every conversion handles the
 * BaseAsset state first through super and then tag_id, order and parent_id, so the Parcel writer
 * and reader must keep that same order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "library_taggings", deltas = false)
@AssetType(type = "Library")
public class LibraryTaggingAsset extends BaseAsset {

    /**
     * The Java field order is stored in the sort_order column; getContentValues and the Cursor
     * constructor map between the two names.
     */
    @Expose
    public int order;

    @Expose
    public int tag_id;

    @Expose
    public int parent_id;

    /**
     * Leaves tag_id, order and parent_id at 0 until Gson or the setters fill them.
     */
    public LibraryTaggingAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The library taggings URI goes through setUriAsCalledFromSyncAdapter before the delete is
        // built, and the selection matches on the id inherited from BaseAsset, so an id with no
        // row deletes nothing.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Remove the LibraryTagging with this id from the database.
        operations.add(ContentProviderOperation
                .newDelete(uri)
                .withSelection("id=?",
                        new String[]{String.valueOf(id)})
                .build());
        // The list always holds exactly one operation, ready to be batched with operations from
        // other assets.
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Insert values come from getContentValues, so a column added there is inserted here too
        // without changes to this method.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Store Asset into database as a LibraryTagging.
        operations.add(ContentProviderOperation
                .newInsert(uri)
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two taggings are equal only with the same runtime class, equal BaseAsset state via
        // super.equals, and equal tag_id, order and parent_id.
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        LibraryTaggingAsset that = (LibraryTaggingAsset) o;
        return tag_id == that.tag_id &&
                order == that.order &&
                parent_id == that.parent_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the BaseAsset columns, then adds the three tagging columns on top.
        ContentValues values = super.getContentValues();
        values.put("tag_id", tag_id);
        values.put("sort_order", order);
        values.put("parent_id", parent_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LibraryTaggings.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    public int getTagId() {
        return tag_id;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal taggings always produce equal hash
        // codes.
        return Objects.hash(super.hashCode(), tag_id, order, parent_id);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setTagId(int tag_id) {
        this.tag_id = tag_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base state goes first; the Parcel constructor reads it back through super(source)
        // before the three ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(tag_id);
        dest.writeInt(order);
        dest.writeInt(parent_id);
    }

    /**
     * The Parcelable contract requires this field; createFromParcel hands the Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LibraryTaggingAsset> CREATOR = new Parcelable.Creator<LibraryTaggingAsset>() {
        @Override
        public LibraryTaggingAsset createFromParcel(Parcel source) {
            return new LibraryTaggingAsset(source);
        }

        @Override
        public LibraryTaggingAsset[] newArray(int size) {
            return new LibraryTaggingAsset[size];
        }
    };

    /**
     * Columns are looked up with the library_taggings table prefix, e.g. library_taggings.tag_id.
     * getColumnIndex returns -1 for an absent column, and that field then keeps 0, so a cursor
     * with bare column names fills only what super reads.
     */
    public LibraryTaggingAsset(Cursor cursor) {
        super(cursor);

        int tagIdIndex = cursor.getColumnIndex("library_taggings.tag_id");
        if (tagIdIndex != -1) {
            tag_id = cursor.getInt(tagIdIndex);
        }

        int orderIndex = cursor.getColumnIndex("library_taggings.sort_order");
        if (orderIndex != -1) {
            order = cursor.getInt(orderIndex);
        }

        int parentIdIndex = cursor.getColumnIndex("library_taggings.parent_id");
        if (parentIdIndex != -1) {
            parent_id = cursor.getInt(parentIdIndex);
        }
    }

    /**
     * Reads mirror writeToParcel exactly: base fields, tag_id, order, parent_id. Swapping two
     * reads would silently give one int's value to another field.
     */
    public LibraryTaggingAsset(Parcel source) {
        super(source);
        tag_id = source.readInt();
        order = source.readInt();
        parent_id = source.readInt();
    }
}
