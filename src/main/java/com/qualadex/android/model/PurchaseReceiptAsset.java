/*
 * Holds one purchase receipt for a purchase order: platform, receipt text, price, currency,
 * timestamps and subscription flags. The exposed fields go to and from JSON, are stored through
 * the purchase receipts content URI and are rebuilt from cursors. Two receipts are equal when they
 * share purchase_order_id and platform_receipt, and hashCode uses the same pair, so sets and maps
 * treat two receipts for the same order and receipt text as one entry whatever their price or
 * dates. PROJECTION lists the columns to query, and the cursor constructor reads them back by bare
 * name, skipping any the cursor lacks.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.Objects;

@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {

    @Expose
    private int purchase_order_id;
    @Expose
    private String platform;
    @Expose
    private String platform_receipt;
    @Expose
    private String payment_method;
    @Expose
    private Double purchased_price;
    @Expose
    private String purchased_currency;
    @Expose
    private long purchased_at;
    @Expose
    private boolean trial_mode;
    /**
     * The adapter named here produces this field's JSON form instead of Gson's default handling;
     * the database column still receives the raw long, including 0.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long starts_at;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long expires_at;
    @Expose
    private String subscription_data;
    @Expose
    private boolean auto_renew;
    @Expose
    private boolean unrealized;
    /**
     * Has no Expose annotation and is not put into ContentValues or read from the cursor, so it is
     * lost on a JSON round trip or a reload from the database.
     */
    private boolean isFree;

    /**
     * Table-qualified column list for queries on purchase_receipts; the first entry passes _id
     * through the helper's distinct formatting before the remaining plain columns.
     */
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_receipts._id"),
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.purchased_at",
            "purchase_receipts.trial_mode",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.subscription_data",
            "purchase_receipts.auto_renew",
            "purchase_receipts.unrealized",
    };

    public PurchaseReceiptAsset() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PurchaseReceiptAsset purchaseReceipt = (PurchaseReceiptAsset) obj;

        // Identity is the order id plus receipt text only; Objects.equals lets two nulls match, so
        // two receipts for order 5 that both lack platform_receipt compare equal.
        return purchase_order_id == purchaseReceipt.purchase_order_id
                && Objects.equals(platform_receipt, purchaseReceipt.platform_receipt);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        // purchased_price is a boxed Double, so a null price is stored as SQL NULL and not as 0.
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("purchased_at", purchased_at);
        // Booleans are put as booleans here; the cursor constructor reads them back as ints and
        // treats only 1 as true.
        values.put("trial_mode", trial_mode);
        // Both timestamps are stored as the raw long, so 0 stays 0 in the table whatever the JSON
        // adapter does.
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("subscription_data", subscription_data);
        values.put("auto_renew", auto_renew);
        values.put("unrealized", unrealized);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public boolean getFree() {
        return isFree;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public String getPurchasedCurrency() {
        return purchased_currency;
    }

    public double getPurchasedPrice() {
        return purchased_price;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public String getSubscriptionData() {
        return subscription_data;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so receipts that are equal also share a
        // hash code.
        return Objects.hash(purchase_order_id, platform_receipt);
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    public boolean isUnrealized() {
        return unrealized;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.auto_renew = autoRenew;
    }

    public void setExpiresAt(long expiresAt) {
        this.expires_at = expiresAt;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.payment_method = paymentMethod;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformReceipt(String platformReceipt) {
        this.platform_receipt = platformReceipt;
    }

    public void setPurchaseOrderId(int purchaseOrderId) {
        this.purchase_order_id = purchaseOrderId;
    }

    public void setPurchasedAt(long purchasedAt) {
        this.purchased_at = purchasedAt;
    }

    public void setPurchasedCurrency(String purchasedCurrency) {
        this.purchased_currency = purchasedCurrency;
    }

    public void setPurchasedPrice(double purchasedPrice) {
        this.purchased_price = purchasedPrice;
    }

    public void setStartsAt(long startsAt) {
        this.starts_at = startsAt;
    }

    public void setSubscriptionData(String subscriptionData) {
        this.subscription_data = subscriptionData;
    }

    public void setTrialMode(boolean trialMode) {
        this.trial_mode = trialMode;
    }

    public void setUnrealized(boolean unrealized) {
        this.unrealized = unrealized;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public PurchaseReceiptAsset(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel in) {
            return new PurchaseReceiptAsset(in);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    /**
     * Each column is looked up by its unqualified name and skipped when getColumnIndex returns -1,
     * leaving the field at its Java default: 0, false or null.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("purchase_order_id");
        if (columnIndex != -1) {
            purchase_order_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("platform");
        if (columnIndex != -1) {
            platform = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("platform_receipt");
        if (columnIndex != -1) {
            platform_receipt = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("payment_method");
        if (columnIndex != -1) {
            payment_method = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("purchased_price");
        // Only the price also checks isNull, so a NULL column leaves purchased_price null instead
        // of reading a number from it.
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            purchased_price = cursor.getDouble(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("purchased_currency");
        if (columnIndex != -1) {
            purchased_currency = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("purchased_at");
        if (columnIndex != -1) {
            purchased_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("trial_mode");
        if (columnIndex != -1) {
            // SQLite keeps these flags as integers; 1 maps to true and any other integer maps to
            // false.
            trial_mode = cursor.getInt(columnIndex) == 1;
        }

        columnIndex = cursor.getColumnIndex("starts_at");
        if (columnIndex != -1) {
            starts_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("expires_at");
        if (columnIndex != -1) {
            expires_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("subscription_data");
        if (columnIndex != -1) {
            subscription_data = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("auto_renew");
        if (columnIndex != -1) {
            auto_renew = cursor.getInt(columnIndex) == 1;
        }

        columnIndex = cursor.getColumnIndex("unrealized");
        if (columnIndex != -1) {
            unrealized = cursor.getInt(columnIndex) == 1;
        }
    }
}
