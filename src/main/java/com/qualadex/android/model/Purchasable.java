package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * This class has no corresponding table in database.
 */
public abstract class Purchasable extends BaseAsset {

    /* Fields. */
    @Expose
    protected int purchase_order_id;

    /**
     * Constructor for object deserialization.
     */
    public Purchasable() {
        super();
    }

    /**
     * The Parcel holds only what the superclass writes.
     */
    protected Purchasable(final Parcel parcel) {
        super(parcel);
    }

    /**
     * Inserts the row built by the subclass's getContentValues into the subclass's table.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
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
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        // Equal only for the same subclass with matching superclass state and purchase_order_id.
        if(!super.equals(o)) return false;
        Purchasable that = (Purchasable) o;
        return purchase_order_id == that.purchase_order_id;
    }

    /**
     * Returns purchase order ID for this purchasable.
     *
     * @return Purchase order ID for this purchasable.
     */
    public int getPurchaseOrderId() {
        return this.purchase_order_id;
    }

    @Override
    public int hashCode() {
        // Same fields as equals, so equal objects hash alike.
        return Objects.hash(
                super.hashCode(),
                purchase_order_id
        );
    }

    /**
     * Sets purchase order ID for this purchasable.
     *
     * @param purchaseOrderId Purchase order ID for this purchasable.
     */
    public void setPurchaseOrderId(int purchaseOrderId) {
        this.purchase_order_id = purchaseOrderId;
    }

}
