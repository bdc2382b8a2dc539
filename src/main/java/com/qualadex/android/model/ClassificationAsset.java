/*
 * Holds a classification record with a name, a display name and a preferred purchase order id, on
 * top of the fields BaseAsset keeps. It loads from a Cursor or a Parcel, writes back as
 * ContentValues, and builds single-step ContentProvider insert and delete operations against
 * DatabaseContract.Classifications, each on a URI first passed through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter. Nothing touches the database until a
 * caller applies the returned operations.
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
import java.util.Objects;

@Api(path = "classifications", deltas = false)
public class ClassificationAsset extends BaseAsset {

    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel source) {
            return new ClassificationAsset(source);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String display_name;

    @Expose
    private int preferred_purchase_order_id;

    public ClassificationAsset() {
        super();
    }

    /**
     * Columns missing from the Cursor leave their field as null or 0, so the object can be built
     * from a partial projection.
     */
    public ClassificationAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("display_name");
        if (columnIndex != -1) {
            display_name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("preferred_purchase_order_id");
        if (columnIndex != -1) {
            preferred_purchase_order_id = cursor.getInt(columnIndex);
        }
    }

    /**
     * Must read name, display name, then the purchase order id, matching writeToParcel after the
     * base class part.
     */
    public ClassificationAsset(Parcel in) {
        super(in);

        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<>();
        Uri contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Deletes by the id field inherited from the base class, passed as a bound argument; for
        // id 42 the selection is id=? with argument "42".
        ContentProviderOperation dbOperation = ContentProviderOperation.newDelete(contentUri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        dbOperations.add(dbOperation);
        return dbOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Returns a list with one operation, so it can be applied together with other operations
        // in one batch.
        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<>();
        Uri contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Inserts the full row from getContentValues, which holds the base class columns plus the
        // three added here.
        ContentProviderOperation dbOperation = ContentProviderOperation.newInsert(contentUri)
                .withValues(getContentValues())
                .build();
        dbOperations.add(dbOperation);
        return dbOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; }
        if (other == null || getClass() != other.getClass()) { return false; }
        // Base class fields must match too, and hashCode folds in super.hashCode() the same way so
        // equal objects hash alike.
        if (!super.equals(other)) { return false; }

        ClassificationAsset classificationAsset = (ClassificationAsset) other;
        return Objects.equals(name, classificationAsset.name) &&
                Objects.equals(display_name, classificationAsset.display_name) &&
                preferred_purchase_order_id == classificationAsset.preferred_purchase_order_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values so one row carries both parts; column names match
        // those the Cursor constructor reads.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("display_name", display_name);
        contentValues.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getName() {
        return name;
    }

    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, display_name, preferred_purchase_order_id);
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreferredPurchaseOrderId(int preferredPurchaseOrderId) {
        this.preferred_purchase_order_id = preferredPurchaseOrderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the contract with the Parcel constructor; changing one without the
        // other misreads every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(preferred_purchase_order_id);
    }
}
