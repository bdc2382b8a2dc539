/*
 * Models a purchase order type record that adds a name to the base asset fields. It maps that
 * record between JSON (the exposed name), the local purchase order types table, cursors and
 * parcels. Sync code can ask it for a one-element list of delete or insert operations. Both
 * operations target the table URI marked as called from the sync adapter, and the insert takes its
 * values from getContentValues, so a column added there is also written on insert.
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
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {

    /**
     * Fixed type labels kept as public constants for callers to compare against the name field;
     * UNDEFINED is the only lower-case value among them.
     */
    public static final String TEST_SIMULATION = "Test Simulation";
    public static final String SUBSCRIPTION = "Subscription";
    public static final String EXTENSION = "Extension";
    public static final String TIERED_PRICING = "Tiered Pricing";
    public static final String ADD_ON = "Add On";
    public static final String UNDEFINED = "undefined";

    @Expose
    private String name;

    public PurchaseOrderTypeAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the id column, with id turned to text for the selection argument; for
        // example, id 7 gives selection id=? with argument "7".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base asset's values and adds only the name column, so an insert writes
        // the base columns plus name.
        ContentValues values = super.getContentValues();
        values.put("name", name);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public PurchaseOrderTypeAsset(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR = new Parcelable.Creator<PurchaseOrderTypeAsset>() {
        @Override
        public PurchaseOrderTypeAsset createFromParcel(Parcel in) {
            return new PurchaseOrderTypeAsset(in);
        }

        @Override
        public PurchaseOrderTypeAsset[] newArray(int size) {
            return new PurchaseOrderTypeAsset[size];
        }
    };

    public PurchaseOrderTypeAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // getColumnIndex returns -1 when the cursor lacks the column, so a projection without name
        // leaves the field null instead of failing on a bad index.
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
    }
}
