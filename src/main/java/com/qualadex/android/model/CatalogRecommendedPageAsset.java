/*
 * Links a catalog page to a catalog, and to a classification when one is set, along with a display
 * order. It converts between Cursor rows, ContentValues, ContentProviderOperations and Parcels.
 * Each conversion lets BaseAsset handle its fields first. All four fields are ints, so any value
 * missing from a Cursor stays at 0.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A catalog page recommended in a catalog (optionally for a classification).
 */
@Api(path = "catalog_recommended_pages")
public class CatalogRecommendedPageAsset extends BaseAsset {

    @Expose
    private int catalog_id;

    @Expose
    private int catalog_page_id;

    /**
     * Stays 0 when the Cursor row has no classification_id column.
     */
    @Expose
    private int classification_id;

    /**
     * Saved under the sort_order column, not under the field's name.
     */
    @Expose
    private int order;

    public CatalogRecommendedPageAsset() {
    }

    /**
     * Reads each column only when getColumnIndex finds it (not -1), so a partial projection fills
     * just the columns it names. The cursor must already be on a row.
     */
    public CatalogRecommendedPageAsset(@NonNull Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("catalog_id");
        if (index != -1) {
            catalog_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) {
            catalog_page_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("classification_id");
        if (index != -1) {
            classification_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the link columns after the base values, with the order field put under the
        // sort_order key that the Cursor constructor reads back.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("catalog_id", catalog_id);
        contentValues.put("catalog_page_id", catalog_page_id);
        contentValues.put("classification_id", classification_id);
        contentValues.put("sort_order", order);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogRecommendedPages.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Builds one insert for the whole row on the sync-adapter form of the content URI,
        // returned as a list so callers can batch it.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches the inherited id; for id 5 the selection is id=? with the argument "5", which
        // removes every row holding that id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then the four ints in the exact order the Parcel constructor reads
        // them back.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_id);
        dest.writeInt(catalog_page_id);
        dest.writeInt(classification_id);
        dest.writeInt(order);
    }

    protected CatalogRecommendedPageAsset(Parcel in) {
        super(in);
        catalog_id = in.readInt();
        catalog_page_id = in.readInt();
        classification_id = in.readInt();
        order = in.readInt();
    }

    /**
     * Parcelable factory that rebuilds instances and arrays through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CatalogRecommendedPageAsset> CREATOR = new Parcelable.Creator<CatalogRecommendedPageAsset>() {
        @Override
        public CatalogRecommendedPageAsset createFromParcel(Parcel in) {
            return new CatalogRecommendedPageAsset(in);
        }

        @Override
        public CatalogRecommendedPageAsset[] newArray(int size) {
            return new CatalogRecommendedPageAsset[size];
        }
    };
}
