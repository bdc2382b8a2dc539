/*
 * Stores one link between a purchase order and a category, with the category given by the
 * inherited id. The insert, inherited from Purchasable, takes its values and URI from the
 * overrides here, and the delete built here selects the row by the same two columns.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path="purchasables", params="purchasable=category", deltas=false)
public class PurchasableCategory extends Purchasable {

    /**
     * Constructor for object deserialization.
     */
    public PurchasableCategory() {
        super();
    }

    /**
     * Constructor for creating from a Parcel.
     *
     * @param parcel The Parcel containing the parcelable data in the order defined in writeToParcel.
     */
    private PurchasableCategory(final Parcel parcel) {
        super(parcel);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches on both columns, so one order's category link goes while others remain. With
        // purchase_order_id 2 and id 9, the selection args are {"2", "9"}.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND category_id=?", new String[]{String.valueOf(this.purchase_order_id), String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds a fresh two-column set, purchase_order_id plus the inherited id stored as
        // category_id, without the superclass values.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", this.purchase_order_id);
        contentValues.put("category_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersCategories.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Contributes no extra fields, so the write matches the private constructor, which reads
        // only through super(parcel).
        super.writeToParcel(dest, flags);
    }

    /* Required CREATOR field. */
    public static final Parcelable.Creator<PurchasableCategory> CREATOR = new Parcelable.Creator<PurchasableCategory>() {

        public PurchasableCategory createFromParcel(final Parcel source) {
            return new PurchasableCategory(source);
        }

        public PurchasableCategory[] newArray(final int size) {
            return new PurchasableCategory[size];
        }
    };
}
