/*
 * Carries one review shown on a catalog page and converts it between a database Cursor row,
 * ContentValues, ContentProviderOperations and a Parcel. Each conversion calls the BaseAsset
 * counterpart first and then handles the six review fields, so inherited fields always come first.
 * The Cursor constructor and getContentValues must use the same column names, and writeToParcel
 * and the Parcel constructor must use the same field order, so a new field has to be added in all
 * four places.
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
 * A review shown on a catalog page.
 */
@Api(path = "catalog_page_reviews")
public class CatalogPageReviewAsset extends BaseAsset {

    /**
     * Id of the catalog page this review belongs to; stays 0 when read from a Cursor that lacks
     * the column.
     */
    @Expose
    private int catalog_page_id;

    @Expose
    private String title;

    @Expose
    private String by_line;

    @Expose
    private String review_date;

    @Expose
    private String review_text;

    /**
     * Display position, kept in the sort_order column rather than a column named after the field.
     */
    @Expose
    private int order;

    public CatalogPageReviewAsset() {
    }

    /**
     * The cursor must already be on a row. Only columns the cursor carries are copied:
     * getColumnIndex returns -1 for an absent column, so a narrow projection leaves those fields
     * at 0 or null instead of failing.
     */
    public CatalogPageReviewAsset(@NonNull Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) {
            catalog_page_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }
        index = cursor.getColumnIndex("by_line");
        if (index != -1) {
            by_line = cursor.getString(index);
        }
        index = cursor.getColumnIndex("review_date");
        if (index != -1) {
            review_date = cursor.getString(index);
        }
        index = cursor.getColumnIndex("review_text");
        if (index != -1) {
            review_text = cursor.getString(index);
        }
        // Reads sort_order, the same key getContentValues writes for this field, so a save and a
        // reload give back the same value.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds the review columns; a null string is stored
        // as SQL NULL.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("catalog_page_id", catalog_page_id);
        contentValues.put("title", title);
        contentValues.put("by_line", by_line);
        contentValues.put("review_date", review_date);
        contentValues.put("review_text", review_text);
        contentValues.put("sort_order", order);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPageReviews.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert, wrapped in a list so it can join a batch such as
        // ContentResolver.applyBatch; the URI goes through setUriAsCalledFromSyncAdapter first.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes rows whose id column equals the inherited id; for id 17 the selection is id=?
        // with the argument "17".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getTitle() {
        return title;
    }

    public String getByLine() {
        return by_line;
    }

    public String getReviewDate() {
        return review_date;
    }

    public String getReviewText() {
        return review_text;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes below must stay in the order the Parcel constructor reads them, or each later
        // field is read from the wrong slot.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_page_id);
        dest.writeString(title);
        dest.writeString(by_line);
        dest.writeString(review_date);
        dest.writeString(review_text);
        dest.writeInt(order);
    }

    protected CatalogPageReviewAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        title = in.readString();
        by_line = in.readString();
        review_date = in.readString();
        review_text = in.readString();
        order = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<CatalogPageReviewAsset> CREATOR = new Parcelable.Creator<CatalogPageReviewAsset>() {
        @Override
        public CatalogPageReviewAsset createFromParcel(Parcel in) {
            return new CatalogPageReviewAsset(in);
        }

        @Override
        public CatalogPageReviewAsset[] newArray(int size) {
            return new CatalogPageReviewAsset[size];
        }
    };
}
