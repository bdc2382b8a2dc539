/*
 * Holds the key string of a product variable type and moves it between a cursor row, ContentValues
 * and a Parcel. Insert and delete are each built as a single ContentProviderOperation on the
 * product-var-types uri, marked as a sync-adapter call.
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
 * The key of a product variable.
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {

    /**
     * The type's key; null if the cursor lacked the column.
     */
    @Expose
    private String key;

    public ProductVarTypeAsset() {
    }

    public ProductVarTypeAsset(@NonNull Cursor cursor) {
        // Base-class columns are read first; key is copied only when it is present in the
        // projection.
        super(cursor);
        int index = cursor.getColumnIndex("key");
        if (index != -1) {
            key = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("key", key);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts every column from getContentValues, base-class ones included; the uri is flagged
        // with caller_is_sync_adapter=true so the provider can tell the call apart.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Removes rows whose id column equals the inherited id; for example, id 7 gives the
        // selection id=? with the argument "7".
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
        // The base class writes first and the parcel constructor reads back in that same order,
        // with key last.
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }

    protected ProductVarTypeAsset(Parcel in) {
        super(in);
        key = in.readString();
    }

    public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
        @Override
        public ProductVarTypeAsset createFromParcel(Parcel in) {
            return new ProductVarTypeAsset(in);
        }

        @Override
        public ProductVarTypeAsset[] newArray(int size) {
            return new ProductVarTypeAsset[size];
        }
    };
}
