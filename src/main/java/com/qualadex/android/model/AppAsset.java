/*
 * Holds the app-wide settings row. Gson fills the annotated fields from JSON, and the Cursor
 * constructor fills them from a query built with PROJECTION, which also joins in the theme CSS and
 * the purchase order type name. getContentValues writes the app columns back. The insert operation
 * writes the app row and then replaces the whole cross-sell table with cross_sells.
 * theme_content_css and purchase_order_type_name come only from the join or their setters and are
 * never written back.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "app", deltas = false)
public class AppAsset extends BaseAsset {

    //region Json

    @Expose
    private String name;

    @Expose
    private String product_name;

    @Expose
    private String product_email;

    @Expose
    private String product_phone;

    @Expose
    private String product_website;

    @Expose
    private String google_play_link;

    @Expose
    private String facebook_link;

    @Expose
    private String twitter_link;

    @Expose
    private int default_trial_duration;

    /**
     * Read from and written to the database as a long. It has no setter, so only JSON or a Cursor
     * sets it.
     */
    @Expose
    private long last_forced_mobile_data_reset_at;

    /**
     * The JSON key is purchase_order_type, while the field and the column add the _id suffix.
     */
    @Expose
    @SerializedName("purchase_order_type")
    private int purchase_order_type_id;

    @Expose
    private int theme_id;

    @Expose
    private int rate_limiting_cycle_day;

    @Expose
    private int rate_limiting_cycle_credits;

    /**
     * Filled only from JSON. The Cursor constructor does not read cross sells, so an asset built
     * from a Cursor has null here unless setCrossSells is called.
     */
    @Expose
    private ArrayList<CrossSellAsset> cross_sells;

    public String getName() {
        return name;
    }

    public String getProductName() {
        return product_name;
    }

    public String getProductEmail() {
        return product_email;
    }

    public String getProductPhone() {
        return product_phone;
    }

    public String getProductWebsite() {
        return product_website;
    }

    public String getGooglePlayLink() {
        return google_play_link;
    }

    public String getFacebookLink() {
        return facebook_link;
    }

    public String getTwitterLink() {
        return twitter_link;
    }

    public int getDefaultTrialDuration() {
        return default_trial_duration;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public int getPurchaseOrderTypeId() {
        return purchase_order_type_id;
    }

    public int getThemeId() {
        return theme_id;
    }

    public int getRateLimitingCycleDay() {
        return rate_limiting_cycle_day;
    }

    public int getRateLimitingCycleCredits() {
        return rate_limiting_cycle_credits;
    }

    public ArrayList<CrossSellAsset> getCrossSells() {
        return cross_sells;
    }

    public void setName(String value) {
        name = value;
    }

    public void setProductName(String value) {
        product_name = value;
    }

    public void setProductEmail(String value) {
        product_email = value;
    }

    public void setProductPhone(String value) {
        product_phone = value;
    }

    public void setProductWebsite(String value) {
        product_website = value;
    }

    public void setGooglePlayLink(String value) {
        google_play_link = value;
    }

    public void setFacebookLink(String value) {
        facebook_link = value;
    }

    public void setTwitterLink(String value) {
        twitter_link = value;
    }

    public void setDefaultTrialDuration(int value) {
        default_trial_duration = value;
    }

    public void setPurchaseOrderTypeId(int value) {
        purchase_order_type_id = value;
    }

    public void setThemeId(int value) {
        theme_id = value;
    }

    public void setRateLimitingCycleDay(int value) {
        rate_limiting_cycle_day = value;
    }

    public void setRateLimitingCycleCredits(int value) {
        rate_limiting_cycle_credits = value;
    }

    public void setCrossSells(ArrayList<CrossSellAsset> value) {
        cross_sells = value;
    }

    //endregion

    //region Attributes

    private int subscriptionTrialPeriod;

    /**
     * Filled from the PURCHASE_ORDER_TYPE_NAME alias of the join, not from JSON, and not stored by
     * getContentValues.
     */
    private String purchase_order_type_name;

    /**
     * Filled from the THEME_CONTENT_CSS alias of the join. Like the name above, it is only read
     * and never put into ContentValues.
     */
    private String theme_content_css;

    //endregion

    //region Constants

    public final static String THEME_CONTENT_CSS = "theme_content_css";

    public final static String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";

    /**
     * Columns are qualified by table, so the query must join themes and purchase_order_types. The
     * two joined columns are aliased to the constants above so the Cursor constructor can find
     * them by those names.
     */
    public static final String[] PROJECTION = {
            "app.id",
            "app.name",
            "app.product_name",
            "app.product_email",
            "app.product_phone",
            "app.product_website",
            "app.google_play_link",
            "app.facebook_link",
            "app.twitter_link",
            "app.default_trial_duration",
            "app.last_forced_mobile_data_reset_at",
            "app.purchase_order_type_id",
            "app.theme_id",
            "app.rate_limiting_cycle_day",
            "app.rate_limiting_cycle_credits",
            "themes.content_css" + " AS " + THEME_CONTENT_CSS,
            "purchase_order_types.name" + " AS " + PURCHASE_ORDER_TYPE_NAME,
    };

    //endregion

    //region Constructor

    public AppAsset() {
        super();
    }

    //endregion

    //region Cursor

    public AppAsset(Cursor cursor) {
        // Each column is read only when present, since getColumnIndex returns -1 otherwise. A
        // projection without the joins still builds an asset, with the two joined fields left
        // null.
        super(cursor);

        //Json
        int columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("product_name");
        if (columnIndex != -1) {
            product_name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("product_email");
        if (columnIndex != -1) {
            product_email = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("product_phone");
        if (columnIndex != -1) {
            product_phone = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("product_website");
        if (columnIndex != -1) {
            product_website = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("google_play_link");
        if (columnIndex != -1) {
            google_play_link = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("facebook_link");
        if (columnIndex != -1) {
            facebook_link = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("twitter_link");
        if (columnIndex != -1) {
            twitter_link = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("default_trial_duration");
        if (columnIndex != -1) {
            default_trial_duration = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if (columnIndex != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("purchase_order_type_id");
        if (columnIndex != -1) {
            purchase_order_type_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("theme_id");
        if (columnIndex != -1) {
            theme_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("rate_limiting_cycle_day");
        if (columnIndex != -1) {
            rate_limiting_cycle_day = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("rate_limiting_cycle_credits");
        if (columnIndex != -1) {
            rate_limiting_cycle_credits = cursor.getInt(columnIndex);
        }

        // Looked up by alias, matching the AS names in PROJECTION.
        columnIndex = cursor.getColumnIndex(THEME_CONTENT_CSS);
        if (columnIndex != -1) {
            theme_content_css = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(PURCHASE_ORDER_TYPE_NAME);
        if (columnIndex != -1) {
            purchase_order_type_name = cursor.getString(columnIndex);
        }
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only BaseAsset's state goes into the parcel. The Parcel constructor reads it back
        // through BaseAsset in the same order.
        super.writeToParcel(parcel, i);
    }

    public AppAsset(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {

        @Override
        public AppAsset createFromParcel(Parcel parcel) {
            return new AppAsset(parcel);
        }

        @Override
        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };

    //endregion

    //region Create Database Operations

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        //App
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Removes only the app row with this id; cross sells are not deleted here.
        ContentProviderOperation op = ContentProviderOperation
                .newDelete(uri)
                .withSelection("id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        ops.add(op);

        return ops;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        //App
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // The list is built in this order: the app row is inserted first, then every cross-sell
        // row is deleted, then each current cross sell is inserted.
        ContentProviderOperation op = ContentProviderOperation
                .newInsert(uri)
                .withValues(getContentValues())
                .build();
        ops.add(op);

        //CrossSells
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CrossSells.CONTENT_URI);

        // A delete with no selection matches every row. The cross-sell table is therefore cleared
        // even when cross_sells is null, and stays empty in that case.
        op = ContentProviderOperation
                .newDelete(uri)
                .build();
        ops.add(op);

        if (cross_sells != null) {
            for (CrossSellAsset asset : cross_sells) {
                // Each cross sell supplies its own ContentValues for its row.
                op = ContentProviderOperation
                        .newInsert(uri)
                        .withValues(asset.getContentValues())
                        .build();
                ops.add(op);
            }
        }

        return ops;
    }

    //endregion

    //region Misc

    @Override
    @NonNull
    public ContentValues getContentValues() {
        // Keys match the names the Cursor constructor reads. The joined theme CSS and purchase
        // order type name, subscriptionTrialPeriod and cross_sells are left out. Cross sells get
        // their own rows in createInsertDatabaseOperations.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("product_email", product_email);
        values.put("product_phone", product_phone);
        values.put("product_website", product_website);
        values.put("google_play_link", google_play_link);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        values.put("default_trial_duration", default_trial_duration);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("theme_id", theme_id);
        values.put("rate_limiting_cycle_day", rate_limiting_cycle_day);
        values.put("rate_limiting_cycle_credits", rate_limiting_cycle_credits);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    /**
     * Returns the theme content CSS of this app.
     * @return Theme content css of this app.
     */
    public String getThemeContentCss() {
        return this.theme_content_css;
    }

    /**
     * Retrieves the app's purchase order type name or "undefined".
     */
    public String getPurchaseOrderTypeName() {
        // TextUtils.isEmpty covers both null and "". A Cursor without the join and an empty name
        // therefore both give "undefined".
        if (TextUtils.isEmpty(this.purchase_order_type_name)) {
            return "undefined";
        }

        return this.purchase_order_type_name;
    }

    /**
     * Not read from a Cursor and not written to ContentValues; the setter is the only place in
     * this class that assigns it.
     */
    public int getSubscriptionTrialPeriod() {
        return subscriptionTrialPeriod;
    }

    public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
        this.subscriptionTrialPeriod = subscriptionTrialPeriod;
    }

    public void setPurchaseOrderTypeName(String purchaseOrderTypeName) {
        this.purchase_order_type_name = purchaseOrderTypeName;
    }

    public void setThemeContentCss(String themeContentCss) {
        this.theme_content_css = themeContentCss;
    }

    //endregion
}
