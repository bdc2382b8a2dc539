/*
 * Stores one link between a purchase order and a learning module, where the module side is the
 * inherited id. Purchasable.createInsertDatabaseOperations builds the insert from this class's
 * getContentValues and getDatabaseUri, and the delete built here selects by the same two columns.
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

@Api(path="purchasables", params="purchasable=learning_module", deltas=false)
public class PurchasableLearningModule extends Purchasable {

    /**
     * Constructor for object deserialization.
     */
    public PurchasableLearningModule() {
        super();
    }

    /**
     * Constructor for creating from a Parcel.
     *
     * @param parcel The Parcel containing the parcelable data in the order defined in writeToParcel.
     */
    private PurchasableLearningModule(final Parcel parcel) {
        super(parcel);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Both ids must match, so removing the link for one order leaves the module linked
        // elsewhere. With purchase_order_id 4 and id 15, the selection args are {"4", "15"}.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND learning_module_id=?", new String[]{String.valueOf(this.purchase_order_id), String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Only purchase_order_id and the inherited id, stored as learning_module_id, are written,
        // so these are the columns the delete tests.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", this.purchase_order_id);
        contentValues.put("learning_module_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing past the superclass data, which matches the private Parcel constructor
        // that CREATOR calls.
        super.writeToParcel(dest, flags);
    }

    /* Required CREATOR field. */
    public static final Parcelable.Creator<PurchasableLearningModule> CREATOR = new Parcelable.Creator<PurchasableLearningModule>() {

        public PurchasableLearningModule createFromParcel(final Parcel source) {
            return new PurchasableLearningModule(source);
        }

        public PurchasableLearningModule[] newArray(final int size) {
            return new PurchasableLearningModule[size];
        }
    };
}
