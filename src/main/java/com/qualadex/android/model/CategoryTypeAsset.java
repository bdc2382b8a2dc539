/*
 * Carries a category type's singular and plural display names and converts it between Cursor rows,
 * ContentValues, sync-adapter insert and delete operations, and Parcels. Each conversion lets
 * BaseAsset handle its fields first. A projection constant selects distinct type ids together with
 * both names.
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
 * A type of category (practice questions, quizzes, ...).
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    /**
     * The id column goes through formatQueryDistinctParameter, while the two name columns are
     * listed as plain table-qualified names.
     */
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
            "category_types.display_name_singular",
            "category_types.display_name_plural" };

    @Expose
    private String display_name_singular;

    @Expose
    private String display_name_plural;

    public CategoryTypeAsset() {
    }

    /**
     * Each display name is read only if its column exists (getColumnIndex not -1), so a projection
     * with one name leaves the other null. The cursor must already be on a row.
     */
    public CategoryTypeAsset(@NonNull Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("display_name_singular");
        if (index != -1) {
            display_name_singular = cursor.getString(index);
        }
        index = cursor.getColumnIndex("display_name_plural");
        if (index != -1) {
            display_name_plural = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Writes both names under the keys the Cursor constructor reads, after the base values.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("display_name_singular", display_name_singular);
        contentValues.put("display_name_plural", display_name_plural);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert with the full row, on the URI returned by setUriAsCalledFromSyncAdapter,
        // wrapped in a list for batching.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Removes rows whose id column matches the inherited id; for id 2 the selection id=? gets
        // the argument "2".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Singular before plural, after the base fields: the Parcel constructor reads them back in
        // that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    protected CategoryTypeAsset(Parcel in) {
        super(in);
        display_name_singular = in.readString();
        display_name_plural = in.readString();
    }

    /**
     * Parcelable factory for single instances and typed arrays.
     */
    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel in) {
            return new CategoryTypeAsset(in);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };
}
