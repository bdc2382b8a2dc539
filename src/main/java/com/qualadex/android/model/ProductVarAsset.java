/*
 * Holds the value of one product variable together with the id of the variable type it belongs to.
 * It converts this value between a cursor row, ContentValues and a Parcel. Inserts and deletes are
 * produced as ContentProviderOperations on the product-vars uri, each marked as coming from the
 * sync adapter.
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
 * The value of a product variable, keyed by its {@link ProductVarTypeAsset}.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    /**
     * Table-qualified columns for product-var queries; the key column here is id, the same column
     * the delete operation selects on.
     */
    public static final String[] PROJECTION = {
            "product_vars.id",
            "product_vars.product_var_type_id",
            "product_vars.value" };

    /**
     * Id of the variable type this value belongs to; stays 0 if the cursor lacked the column.
     */
    @Expose
    private int product_var_type_id;

    @Expose
    private String value;

    public ProductVarAsset() {
    }

    public ProductVarAsset(@NonNull Cursor cursor) {
        // The base class reads its own columns first; each column here is copied only when the
        // projection includes it.
        super(cursor);
        int index = cursor.getColumnIndex("product_var_type_id");
        if (index != -1) {
            product_var_type_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("value");
        if (index != -1) {
            value = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("product_var_type_id", product_var_type_id);
        contentValues.put("value", value);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert of all columns from getContentValues, base-class ones included; the uri gains
        // caller_is_sync_adapter=true, which DatabaseContractHelper documents as suppressing
        // change notifications.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the inherited id: for id 42 the selection is id=? with the argument "42",
        // removing every row whose id column is 42.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getValue() {
        return value;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields first, then these two; the parcel constructor reads them back in the
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }

    protected ProductVarAsset(Parcel in) {
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
    }

    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel in) {
            return new ProductVarAsset(in);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };
}
