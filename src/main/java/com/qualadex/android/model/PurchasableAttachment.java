/*
 * Stores one link between a purchase order and an attachment, with the attachment given by the
 * inherited id. Purchasable.createInsertDatabaseOperations inserts the values from
 * getContentValues at getDatabaseUri, and both resolve to this class's overrides. The delete
 * selection tests the same two columns that the insert writes.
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

@Api(path="purchasables", params="purchasable=attachment", deltas=false)
public class PurchasableAttachment extends Purchasable {

    /**
     * Constructor for object deserialization.
     */
    public PurchasableAttachment() {
        super();
    }

    /**
     * Constructor for creating from a Parcel.
     *
     * @param parcel The Parcel containing the parcelable data in the order defined in writeToParcel.
     */
    private PurchasableAttachment(final Parcel parcel) {
        super(parcel);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Requires both ids to match. For purchase_order_id 3 and id 50, the args are {"3", "50"},
        // so attachment 50 stays linked to any other order.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND attachment_id=?", new String[]{String.valueOf(this.purchase_order_id), String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the two link columns are written, and no superclass columns, because the row is
        // just the pairing.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", this.purchase_order_id);
        contentValues.put("attachment_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only superclass data, which keeps the stream in step with the private Parcel
        // constructor that calls super(parcel) and reads nothing more.
        super.writeToParcel(dest, flags);
    }

    /* Required CREATOR field. */
    public static final Parcelable.Creator<PurchasableAttachment> CREATOR = new Parcelable.Creator<PurchasableAttachment>() {

        public PurchasableAttachment createFromParcel(final Parcel source) {
            return new PurchasableAttachment(source);
        }

        public PurchasableAttachment[] newArray(final int size) {
            return new PurchasableAttachment[size];
        }
    };
}
