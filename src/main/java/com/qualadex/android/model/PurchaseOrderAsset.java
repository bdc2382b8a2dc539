/*
 * Models one purchasable product and moves it between four forms: a Gson sync payload (the @Expose
 * fields), rows in the local content-provider database, Android Parcels, and in-memory extras that
 * are never stored. The projection arrays list the columns for queries on the purchase_orders
 * table joined to its type name, on that join plus a receipt, and on several single-column link
 * tables. The cursor constructor reads back whichever of the order columns a query actually
 * returned. Insert writes the order row and then one row per feature, and delete removes the order
 * row and its feature rows. Sorting puts higher sort_order values first.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Extends BaseAsset, which supplies the id field and the base content values and parcel fields
 * that each override here builds on before adding its own.
 */
@Api(path = "purchase_orders/all")
@AssetType(type = "PurchaseOrder")
public class PurchaseOrderAsset extends BaseAsset {
    /**
     * Alias for the joined type name. PROJECTION's AS clause and the cursor constructor's lookup
     * both use this constant, so the two must stay the same string.
     */
    public static final String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";

    /**
     * Columns are qualified with their table names, while the cursor constructor looks them up by
     * bare name, such as "app_id". Column sort_order feeds the field order. Because the last entry
     * reads purchase_order_types.name, any query using this projection must join
     * purchase_order_types.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders.id"),
            "purchase_orders.app_id",
            "purchase_orders.name",
            "purchase_orders.description",
            "purchase_orders.google_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.tagline",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.background_color_alpha",
            "purchase_orders.number_of_questions",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.upgrade_image_url",
            "purchase_orders.show_on_mobile",
            "purchase_orders.user_classification",
            "purchase_orders.days_until_expiration",
            "purchase_orders.extend_banner_show_days",
            "purchase_orders.extend_banner_action_text",
            "purchase_orders.extend_banner_text_template",
            "purchase_orders.expired_banner_show_days",
            "purchase_orders.expired_banner_action_text",
            "purchase_orders.expired_banner_text_template",
            "purchase_orders.one_time_sub",
            "purchase_order_types.name AS " + PURCHASE_ORDER_TYPE_NAME
    };

    /**
     * ArrayUtils.addAll returns a new array: the 30 order columns followed by 17 purchase_receipts
     * columns, 47 in all. The cursor constructor in this class reads none of the receipt columns.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = ArrayUtils.addAll(PROJECTION, new String[] {
            "purchase_receipts._id",
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.purchased_at",
            "purchase_receipts.mobile_created_at",
            "purchase_receipts.user_id",
            "purchase_receipts.synced",
            "purchase_receipts.trial_mode",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.subscription_data",
            "purchase_receipts.auto_renew",
            "purchase_receipts.unrealized"
    });

    /**
     * One-column projection for the order-to-category link table. Like the arrays below it, it
     * passes its column through formatQueryDistinctParameter, the same helper used on PROJECTION's
     * id column.
     */
    public static final String[] PROJECTION_CATEGORY_ID_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_categories.category_id")
    };

    public static final String[] PROJECTION_NAVIGATION_ITEM_ID_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_navigation_items.navigation_item_id")
    };

    public static final String[] PROJECTION_ATTACHMENT_ID_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_attachments.attachment_id")
    };

    /**
     * Selects the same column as PROJECTION_FLASHCARD_ID_DISTINCT. Which associations it returns
     * depends on the selection it is queried with, not on this array.
     */
    public static final String[] PROJECTION_TOPIC_ID_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id")
    };

    /**
     * Selects feature strings from the table that createInsertDatabaseOperations fills and
     * createDeleteDatabaseOperations clears.
     */
    public static final String[] PROJECTION_FEATURE_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_features.feature")
    };

    public static final String[] PROJECTION_FLASHCARD_ID_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id")
    };

    public static final String[] PROJECTION_LEARNING_MODULE_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_learning_modules.learning_module_id")
    };

    public static final String[] PROJECTION_APP_DASHBOARD_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_app_dashboards.app_dashboard_id")
    };

    /**
     * Parcelable entry point. It hands the parcel to the Parcel constructor, so what it restores
     * is limited to what writeToParcel writes.
     */
    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        public PurchaseOrderAsset createFromParcel(Parcel source) {
            return new PurchaseOrderAsset(source);
        }

        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    private PurchaseReceiptAsset purchase_receipt;
    private ProductDetails productDetails;

    @Expose
    private int app_id;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String google_product_id;
    /**
     * Held under the name order in memory and JSON, but read from and written to the sort_order
     * column. It is also the key compareTo sorts by.
     */
    @Expose
    private int order;
    @Expose
    private String tagline;
    @Expose
    private int background_color_red;
    @Expose
    private int background_color_green;
    @Expose
    private int background_color_blue;
    @Expose
    private float background_color_alpha;
    @Expose
    private int number_of_questions;
    @Expose
    private int number_of_quizzes;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private int parent_id;
    @Expose
    private boolean is_free;
    @Expose
    private String tagline_html;
    @Expose
    private String description_html;
    @Expose
    private String upgrade_image_url;
    @Expose
    private boolean show_on_mobile;
    @Expose
    private String user_classification;
    @Expose
    private int days_until_expiration;
    @Expose
    private int extend_banner_show_days;
    @Expose
    private String extend_banner_action_text;
    @Expose
    private String extend_banner_text_template;
    @Expose
    private int expired_banner_show_days;
    @Expose
    private String expired_banner_action_text;
    @Expose
    private String expired_banner_text_template;
    @Expose
    private boolean one_time_sub;
    /**
     * The id and feature arrays start empty, so a payload without one of these keys leaves a
     * zero-length array, and the features loop in the insert method then adds no rows. Only
     * features is written to the database by this class.
     */
    @Expose
    private int[] category_ids = new int[0];
    @Expose
    private int[] navigation_item_ids = new int[0];
    @Expose
    private int[] attachment_ids = new int[0];
    @Expose
    private String[] features = new String[0];
    @Expose
    private int[] learning_module_ids = new int[0];
    @Expose
    private int[] app_dashboard_ids = new int[0];

    /**
     * Not exposed and not persisted. Every constructor gives it a new empty list, so it is
     * non-null unless setNavigationItems is passed null.
     */
    private ArrayList<NavigationItemAsset> navigationItems;

    /**
     * Filled only by the cursor constructor, from the joined alias column, or by the setter.
     * getContentValues does not write it, because it comes from the purchase_order_types table.
     */
    private String purchase_order_type_name;

    public PurchaseOrderAsset() {
        navigationItems = new ArrayList<NavigationItemAsset>();
    }

    /**
     * Each column is optional. getColumnIndex returns -1 when the query did not select that
     * column, and the field then keeps its default: 0, false, null or an empty array. This lets
     * narrow projections and PROJECTION_JOIN_RECEIPT share this one constructor.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);

        navigationItems = new ArrayList<NavigationItemAsset>();

        int columnIndex = -1;

        columnIndex = cursor.getColumnIndex("app_id");
        if (columnIndex != -1) {
            app_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("description");
        if (columnIndex != -1) {
            description = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("google_product_id");
        if (columnIndex != -1) {
            google_product_id = cursor.getString(columnIndex);
        }

        // The database column sort_order maps to the field order.
        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("tagline");
        if (columnIndex != -1) {
            tagline = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("background_color_red");
        if (columnIndex != -1) {
            background_color_red = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("background_color_green");
        if (columnIndex != -1) {
            background_color_green = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("background_color_blue");
        if (columnIndex != -1) {
            background_color_blue = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("background_color_alpha");
        if (columnIndex != -1) {
            // Alpha is the only colour channel read as a float, matching its float field and the
            // float put by getContentValues.
            background_color_alpha = cursor.getFloat(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("number_of_questions");
        if (columnIndex != -1) {
            number_of_questions = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("number_of_quizzes");
        if (columnIndex != -1) {
            number_of_quizzes = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("purchase_order_type_id");
        if (columnIndex != -1) {
            purchase_order_type_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("parent_id");
        if (columnIndex != -1) {
            parent_id = cursor.getInt(columnIndex);
        }

        // Booleans are stored as integers, and only exactly 1 gives true. A stored 0 or 2 both
        // give false.
        columnIndex = cursor.getColumnIndex("is_free");
        if (columnIndex != -1) {
            is_free = (cursor.getInt(columnIndex) == 1 ? true : false);
        }

        columnIndex = cursor.getColumnIndex("tagline_html");
        if (columnIndex != -1) {
            tagline_html = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("description_html");
        if (columnIndex != -1) {
            description_html = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("upgrade_image_url");
        if (columnIndex != -1) {
            upgrade_image_url = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("show_on_mobile");
        if (columnIndex != -1) {
            show_on_mobile = (cursor.getInt(columnIndex) == 1 ? true : false);
        }

        columnIndex = cursor.getColumnIndex("user_classification");
        if (columnIndex != -1) {
            user_classification = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("days_until_expiration");
        if (columnIndex != -1) {
            days_until_expiration = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("extend_banner_show_days");
        if (columnIndex != -1) {
            extend_banner_show_days = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("extend_banner_action_text");
        if (columnIndex != -1) {
            extend_banner_action_text = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("extend_banner_text_template");
        if (columnIndex != -1) {
            extend_banner_text_template = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("expired_banner_show_days");
        if (columnIndex != -1) {
            expired_banner_show_days = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("expired_banner_action_text");
        if (columnIndex != -1) {
            expired_banner_action_text = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("expired_banner_text_template");
        if (columnIndex != -1) {
            expired_banner_text_template = cursor.getString(columnIndex);
        }

        // Read the same way as is_free: 1 means true, and any other value means false.
        columnIndex = cursor.getColumnIndex("one_time_sub");
        if (columnIndex != -1) {
            one_time_sub = (cursor.getInt(columnIndex) == 1 ? true : false);
        }

        // Read by the alias, not by a table column name, so the query must have used PROJECTION or
        // PROJECTION_JOIN_RECEIPT.
        columnIndex = cursor.getColumnIndex(PURCHASE_ORDER_TYPE_NAME);
        if (columnIndex != -1) {
            purchase_order_type_name = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads the base fields first, then exactly the three values writeToParcel appends, in the
     * same order: name, google_product_id, then one_time_sub as an int. All other fields, such as
     * description or colours, come back as defaults after a parcel round trip.
     */
    public PurchaseOrderAsset(Parcel parcel) {
        super(parcel);

        // Field initializers have already run after super(parcel), so these lines reassign the
        // same empty values. attachment_ids, features and learning_module_ids keep their
        // initializer values.
        category_ids = new int[0];
        navigation_item_ids = new int[0];
        navigationItems = new ArrayList<NavigationItemAsset>();
        app_dashboard_ids = new int[0];

        name = parcel.readString();
        google_product_id = parcel.readString();
        one_time_sub = (parcel.readInt() == 1 ? true : false);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The arguments are reversed, comparing the other object's order against this one's, so
        // sorting is descending. For example, with this.order 1 and other order 5,
        // Integer.compare(5, 1) returns 1 and this object sorts after the other. Objects that are
        // not PurchaseOrderAsset fall back to the base comparison.
        return o instanceof PurchaseOrderAsset ? Integer.compare(((PurchaseOrderAsset) o).getOrder(), this.getOrder()) : super.compareTo(o);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first, because the Parcel constructor calls
        // super(parcel) before reading this class's three values.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(google_product_id);
        // Written as 1 or 0, because the Parcel constructor decodes it as 1 meaning true.
        dest.writeInt((one_time_sub ? 1 : 0));
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The id is passed as a bound argument rather than joined into the where string. For id 7
        // the arguments are {"7"}.
        String where = "id=?";
        String[] args = new String[] {
                String.valueOf(id)
        };
        ContentProviderOperation operation = ContentProviderOperation.newDelete(uri)
                .withSelection(where, args)
                .build();
        operations.add(operation);

        // The features table is cleared by purchase_order_id, the same column
        // createInsertDatabaseOperations writes into each feature row.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI);
        where = "purchase_order_id=?";
        args = new String[] {
                String.valueOf(id)
        };
        operation = ContentProviderOperation.newDelete(uri)
                .withSelection(where, args)
                .build();
        operations.add(operation);

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build();
        operations.add(operation);

        // Insert the order's features.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildFeaturesDirUri(String.valueOf(id)));
        for (String feature : features) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("purchase_order_id", id);
            contentValues.put("feature", feature);

            operation = ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build();
            operations.add(operation);
        }

        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("app_id", app_id);
        contentValues.put("name", name);
        contentValues.put("description", description);
        contentValues.put("google_product_id", google_product_id);
        // The field order is stored under sort_order, the column name used by PROJECTION and the
        // cursor constructor.
        contentValues.put("sort_order", order);
        contentValues.put("tagline", tagline);
        contentValues.put("background_color_red", background_color_red);
        contentValues.put("background_color_green", background_color_green);
        contentValues.put("background_color_blue", background_color_blue);
        contentValues.put("background_color_alpha", background_color_alpha);
        contentValues.put("number_of_questions", number_of_questions);
        contentValues.put("number_of_quizzes", number_of_quizzes);
        contentValues.put("purchase_order_type_id", purchase_order_type_id);
        contentValues.put("parent_id", parent_id);
        contentValues.put("is_free", is_free);
        contentValues.put("tagline_html", tagline_html);
        contentValues.put("description_html", description_html);
        contentValues.put("upgrade_image_url", upgrade_image_url);
        contentValues.put("show_on_mobile", show_on_mobile);
        contentValues.put("user_classification", user_classification);
        contentValues.put("days_until_expiration", days_until_expiration);
        contentValues.put("extend_banner_show_days", extend_banner_show_days);
        contentValues.put("extend_banner_action_text", extend_banner_action_text);
        contentValues.put("extend_banner_text_template", extend_banner_text_template);
        contentValues.put("expired_banner_show_days", expired_banner_show_days);
        contentValues.put("expired_banner_action_text", expired_banner_action_text);
        contentValues.put("expired_banner_text_template", expired_banner_text_template);
        contentValues.put("one_time_sub", one_time_sub);

        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    /**
     * Array getters here return the field's own array, not a copy, so changes made by a caller
     * show up in this object.
     */
    public int[] getAppDashboardIds() {
        return app_dashboard_ids;
    }

    public int getAppId() {
        return app_id;
    }

    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    public float getBackgroundColorAlpha() {
        return background_color_alpha;
    }

    public int getBackgroundColorBlue() {
        return background_color_blue;
    }

    public int getBackgroundColorGreen() {
        return background_color_green;
    }

    public int getBackgroundColorRed() {
        return background_color_red;
    }

    public int[] getCategoryIds() {
        return category_ids;
    }

    public int getDaysUntilExpiration() {
        return days_until_expiration;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public String getExpiredBannerActionText() {
        return expired_banner_action_text;
    }

    public int getExpiredBannerShowDays() {
        return expired_banner_show_days;
    }

    public String getExpiredBannerTextTemplate() {
        return expired_banner_text_template;
    }

    public String getExtendBannerActionText() {
        return extend_banner_action_text;
    }

    public int getExtendBannerShowDays() {
        return extend_banner_show_days;
    }

    public String getExtendBannerTextTemplate() {
        return extend_banner_text_template;
    }

    /**
     * The same array that createInsertDatabaseOperations iterates, so its contents decide which
     * feature rows are inserted.
     */
    public String[] getFeatures() {
        return features;
    }

    public String getGoogleProductId() {
        return google_product_id;
    }

    public int[] getLearningModuleIds() {
        return learning_module_ids;
    }

    public String getName() {
        return name;
    }

    public int[] getNavigationItemIds() {
        return navigation_item_ids;
    }

    public ArrayList<NavigationItemAsset> getNavigationItems() {
        return navigationItems;
    }

    public int getNumberOfQuestions() {
        return number_of_questions;
    }

    public int getNumberOfQuizzes() {
        return number_of_quizzes;
    }

    /**
     * Holds the sort_order value and is the key compareTo uses for descending order.
     */
    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    /**
     * Null until setProductDetails is called. The value comes from the billing library and is
     * never stored in the database or a parcel.
     */
    public @Nullable ProductDetails getProductDetails() {
        return productDetails;
    }

    public int getPurchaseOrderTypeId() {
        return purchase_order_type_id;
    }

    /**
     * Null unless the cursor carried the alias column or setPurchaseOrderTypeName was called.
     * isCatalogPurchaseType depends on it.
     */
    public String getPurchaseOrderTypeName() {
        return purchase_order_type_name;
    }

    /**
     * Null unless setPurchaseReceipt was called. No constructor here fills it, including the
     * receipt-join projection path.
     */
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchase_receipt;
    }

    public String getTagline() {
        return tagline;
    }

    public String getTaglineHtml() {
        return tagline_html;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    public String getUserClassification() {
        return user_classification;
    }

    /**
     * True only when the type name exactly matches "Add On" or "Extension", compared with case.
     * Calling equals on the literals means a null type name returns false instead of throwing.
     */
    public boolean isCatalogPurchaseType() {
        return "Add On".equals(purchase_order_type_name) || "Extension".equals(purchase_order_type_name);
    }

    public boolean isFree() {
        return is_free;
    }

    public boolean isOneTimeSub() {
        return one_time_sub;
    }

    public boolean isShowOnMobile() {
        return show_on_mobile;
    }

    /**
     * Array setters store the passed array itself, so later changes by the caller also change this
     * object.
     */
    public void setAppDashboardIds(int[] app_dashboard_ids) {
        this.app_dashboard_ids = app_dashboard_ids;
    }

    public void setAppId(int app_id) {
        this.app_id = app_id;
    }

    public void setAttachmentIds(int[] attachment_ids) {
        this.attachment_ids = attachment_ids;
    }

    public void setBackgroundColorAlpha(float background_color_alpha) {
        this.background_color_alpha = background_color_alpha;
    }

    public void setBackgroundColorBlue(int background_color_blue) {
        this.background_color_blue = background_color_blue;
    }

    public void setBackgroundColorGreen(int background_color_green) {
        this.background_color_green = background_color_green;
    }

    public void setBackgroundColorRed(int background_color_red) {
        this.background_color_red = background_color_red;
    }

    public void setCategoryIds(int[] category_ids) {
        this.category_ids = category_ids;
    }

    public void setDaysUntilExpiration(int days_until_expiration) {
        this.days_until_expiration = days_until_expiration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionHtml(String description_html) {
        this.description_html = description_html;
    }

    public void setExpiredBannerActionText(String expired_banner_action_text) {
        this.expired_banner_action_text = expired_banner_action_text;
    }

    public void setExpiredBannerShowDays(int expired_banner_show_days) {
        this.expired_banner_show_days = expired_banner_show_days;
    }

    public void setExpiredBannerTextTemplate(String expired_banner_text_template) {
        this.expired_banner_text_template = expired_banner_text_template;
    }

    public void setExtendBannerActionText(String extend_banner_action_text) {
        this.extend_banner_action_text = extend_banner_action_text;
    }

    public void setExtendBannerShowDays(int extend_banner_show_days) {
        this.extend_banner_show_days = extend_banner_show_days;
    }

    public void setExtendBannerTextTemplate(String extend_banner_text_template) {
        this.extend_banner_text_template = extend_banner_text_template;
    }

    /**
     * features must not be null, since createInsertDatabaseOperations loops over it without a
     * check. An empty array is fine and inserts no feature rows.
     */
    public void setFeatures(String[] features) {
        this.features = features;
    }

    public void setGoogleProductId(String google_product_id) {
        this.google_product_id = google_product_id;
    }

    public void setIsFree(boolean is_free) {
        this.is_free = is_free;
    }

    public void setLearningModuleIds(int[] learning_module_ids) {
        this.learning_module_ids = learning_module_ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationItemIds(int[] navigation_item_ids) {
        this.navigation_item_ids = navigation_item_ids;
    }

    /**
     * Replaces the whole list reference that every constructor had set to an empty list.
     */
    public void setNavigationItems(ArrayList<NavigationItemAsset> navigationItems) {
        this.navigationItems = navigationItems;
    }

    public void setNumberOfQuestions(int number_of_questions) {
        this.number_of_questions = number_of_questions;
    }

    public void setNumberOfQuizzes(int number_of_quizzes) {
        this.number_of_quizzes = number_of_quizzes;
    }

    public void setOneTimeSub(boolean one_time_sub) {
        this.one_time_sub = one_time_sub;
    }

    /**
     * Changing this moves the object in any sort that uses compareTo, and it is stored as
     * sort_order on the next insert.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Held only in memory. A new instance made from a cursor or a parcel starts with this field
     * null.
     */
    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setPurchaseOrderTypeId(int purchase_order_type_id) {
        this.purchase_order_type_id = purchase_order_type_id;
    }

    /**
     * Changes what isCatalogPurchaseType returns, but is not written to the database by
     * getContentValues.
     */
    public void setPurchaseOrderTypeName(String purchase_order_type_name) {
        this.purchase_order_type_name = purchase_order_type_name;
    }

    public void setPurchaseReceipt(PurchaseReceiptAsset purchase_receipt) {
        this.purchase_receipt = purchase_receipt;
    }

    public void setShowOnMobile(boolean show_on_mobile) {
        this.show_on_mobile = show_on_mobile;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setTaglineHtml(String tagline_html) {
        this.tagline_html = tagline_html;
    }

    public void setUpgradeImageUrl(String upgrade_image_url) {
        this.upgrade_image_url = upgrade_image_url;
    }

    /**
     * Written to the user_classification column by getContentValues and read back by the cursor
     * constructor.
     */
    public void setUserClassification(String user_classification) {
        this.user_classification = user_classification;
    }
}
