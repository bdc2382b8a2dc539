/*
 * Holds one catalog page record and moves it between three forms: exposed fields mapped for Gson,
 * a local SQLite row read through a Cursor, and a Parcel. getProjection builds the column list for
 * a query on catalog_pages, and the Cursor constructor reads it back by column name. Besides the
 * stored columns, the projection adds correlated subqueries that resolve attachment URLs, the
 * first section title and per-user receipt expiry times. Those derived values, like the marquee
 * and review lists, live only in memory. getContentValues, the insert and delete operations and
 * the Parcel methods handle only the stored columns.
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
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The annotation's path value matches the catalog_pages table named in the projection and in
 * getDatabaseUri.
 */
@Api(path = "catalog_pages")
public class CatalogPageAsset extends BaseAsset {
    /**
     * Id of a row in attachments; the ICON_URL subquery turns it into iconUrl, so this id and that
     * URL describe the same image.
     */
    @Expose
    private int icon_id;
    /**
     * Parent purchase order. The two receipt-expiry subqueries look at orders whose parent_id
     * equals this value, not at this order itself.
     */
    @Expose
    private int purchase_order_id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String short_description;
    /**
     * Read with getFloat and written with put(Float), so it keeps fractional values such as 4.5
     * through the database round trip.
     */
    @Expose
    private float rating;
    /**
     * Stored through ContentValues as a Boolean. The Cursor constructor treats only an integer 1
     * as true, and any other value as false.
     */
    @Expose
    private boolean purchase_enabled;
    @Expose
    private int questionnaire_id;
    /**
     * Attachment id resolved to heroImageUrl through its large_content_url column, not the small
     * icon URLs.
     */
    @Expose
    private int hero_image_id;
    /**
     * Attachment id resolved to addIconUrl by the same preserved-ratio-then-content fallback used
     * for the main icon.
     */
    @Expose
    private int add_icon_id;
    @Expose
    private String add_title;
    @Expose
    private String add_description;
    @Expose
    private String add_affirmative_button_text;
    @Expose
    private String add_negative_button_text;
    /**
     * Attachment id resolved to removeIconUrl with the same fallback as addIconUrl.
     */
    @Expose
    private int remove_icon_id;
    @Expose
    private String remove_title;
    @Expose
    private String remove_description;
    @Expose
    private String remove_affirmative_button_text;
    @Expose
    private String remove_negative_button_text;
    /**
     * Boolean flag decoded like purchase_enabled: only a stored 1 reads back as true.
     */
    @Expose
    private boolean visibility;
    @Expose
    private String enable_button_prefix;
    @Expose
    private String enable_button_text;
    @Expose
    private String disable_button_text;
    @Expose
    private String rate_limit_title;
    @Expose
    private String rate_limit_subtitle;
    @Expose
    private String rate_limit_affirmative_button_text;
    @Expose
    private String rate_limit_negative_button_text;

    private String iconUrl;
    private String heroImageUrl;
    private String addIconUrl;
    private String removeIconUrl;
    private String sectionTitle;
    /**
     * Boxed so that "no matching receipt" (null) stays distinct from a receipt whose expiry came
     * back as 0. See PURCHASE_RECEIPT_EXPIRES_AT_FREE for how the value is chosen.
     */
    private Long purchaseReceiptExpiresAtFree;
    private Long purchaseReceiptExpiresAtPaid;
    /**
     * Both lists start empty, and no constructor here fills them. A Cursor-built or Parcel-built
     * instance has empty lists until setMarqueeAssets or setReviewAssets is called.
     */
    private ArrayList<CatalogPageMarqueeAsset> marqueeAssets = new ArrayList<>();
    private ArrayList<CatalogPageReviewAsset> reviewAssets = new ArrayList<>();

    /**
     * The aliases below name the subquery columns in getProjection and are looked up again by the
     * Cursor constructor. Renaming one in only one place leaves the matching field unset. This
     * subquery takes the title of the first linked section, ordered by the section's sort_order
     * and then the link's sort_order, and gives null when the page is in no section.
     */
    private static final String SECTION_TITLE = "section_title";
    /**
     * Icon URL: NULLIF turns an empty small_preserved_ratio_url into NULL, and IFNULL then falls
     * back to small_content_url. So a value of '' and a missing value both give the content URL.
     */
    private static final String ICON_URL = "icon_url";
    /**
     * Hero URL comes straight from large_content_url, with no fallback; it is null when no
     * attachment row matches hero_image_id.
     */
    private static final String HERO_IMAGE_URL = "hero_image_url";
    private static final String ADD_ICON_URL = "add_icon_url";
    private static final String REMOVE_ICON_URL = "remove_icon_url";
    /**
     * Chooses one expiry among receipts of this user for free child orders (is_free=1) of type Add
     * On or Extension that are shown on mobile. In DESC order the first CASE puts a NULL expiry
     * first and the second puts 0 next, before plain descending expiry. IFNULL then maps NULL to
     * 0. Example: expiries 100 and 200 give 200; expiries 100 and NULL give 0. With no matching
     * receipt the subquery has no row, and the column is NULL.
     */
    private static final String PURCHASE_RECEIPT_EXPIRES_AT_FREE = "purchase_receipt_expires_at_free";
    /**
     * Same selection as the free column, but over child orders with is_free=0, so a page can
     * report separate expiry values for free and paid add-ons.
     */
    private static final String PURCHASE_RECEIPT_EXPIRES_AT_PAID = "purchase_receipt_expires_at_paid";

    /**
     * Returns the column list for a catalog_pages query. The page id goes through
     * formatQueryDistinctParameter, and the stored columns follow in the same order as the fields.
     * The aliased subqueries come last. Each subquery refers to catalog_pages.id or to one of its
     * columns, so it is evaluated per page row.
     */
    public static String[] getProjection(int userId) {
        // userId is an int pasted into both receipt subqueries as text, so each user needs its own
        // projection array. A projection built for user 5 matches only receipts with user_id=5.
        return new String[] {
                DatabaseContractHelper.formatQueryDistinctParameter("catalog_pages.id"),
                "catalog_pages.icon_id",
                "catalog_pages.purchase_order_id",
                "catalog_pages.title",
                "catalog_pages.description",
                "catalog_pages.short_description",
                "catalog_pages.rating",
                "catalog_pages.purchase_enabled",
                "catalog_pages.questionnaire_id",
                "catalog_pages.hero_image_id",
                "catalog_pages.add_icon_id",
                "catalog_pages.add_title",
                "catalog_pages.add_description",
                "catalog_pages.add_affirmative_button_text",
                "catalog_pages.add_negative_button_text",
                "catalog_pages.remove_icon_id",
                "catalog_pages.remove_title",
                "catalog_pages.remove_description",
                "catalog_pages.remove_affirmative_button_text",
                "catalog_pages.remove_negative_button_text",
                "catalog_pages.visibility",
                "catalog_pages.enable_button_prefix",
                "catalog_pages.enable_button_text",
                "catalog_pages.disable_button_text",
                "catalog_pages.rate_limit_title",
                "catalog_pages.rate_limit_subtitle",
                "catalog_pages.rate_limit_affirmative_button_text",
                "catalog_pages.rate_limit_negative_button_text",
                "(SELECT title FROM catalog_sections" +
                        " LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages_catalog_sections.catalog_section_id=catalog_sections.id" +
                        " WHERE catalog_pages_catalog_sections.catalog_page_id=catalog_pages.id" +
                        " ORDER BY catalog_sections.sort_order, catalog_pages_catalog_sections.sort_order LIMIT 1)" +
                        " " + SECTION_TITLE,
                "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url)" +
                        " FROM attachments" +
                        " WHERE attachments.id = catalog_pages.icon_id" +
                        ")" +
                        " " + ICON_URL,
                "(SELECT large_content_url" +
                        " FROM attachments" +
                        " WHERE attachments.id = catalog_pages.hero_image_id" +
                        ")" +
                        " " + HERO_IMAGE_URL,
                "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url)" +
                        " FROM attachments" +
                        " WHERE attachments.id = catalog_pages.add_icon_id" +
                        ")" +
                        " " + ADD_ICON_URL,
                "(SELECT IFNULL(NULLIF(small_preserved_ratio_url,''), small_content_url)" +
                        " FROM attachments" +
                        " WHERE attachments.id = catalog_pages.remove_icon_id" +
                        ")" +
                        " " + REMOVE_ICON_URL,
                "(SELECT IFNULL(purchase_receipts.expires_at, 0)" +
                        " FROM purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id" +
                        " WHERE purchase_orders.show_on_mobile=1" +
                        " AND purchase_orders.is_free=1" +
                        " AND (purchase_order_types.name='Add On'" +
                        " OR purchase_order_types.name='Extension')" +
                        " AND purchase_orders.parent_id=catalog_pages.purchase_order_id" +
                        " AND purchase_receipts.user_id=" + userId +
                        " AND purchase_receipts._id IS NOT NULL " +
                        " ORDER BY CASE WHEN purchase_receipts.expires_at IS NULL THEN 9223372036854775807 END DESC" +
                        ", CASE WHEN purchase_receipts.expires_at IS 0 THEN 9223372036854775807 END DESC" +
                        ", purchase_receipts.expires_at DESC LIMIT 1)" +
                        " " + PURCHASE_RECEIPT_EXPIRES_AT_FREE,
                "(SELECT IFNULL(purchase_receipts.expires_at, 0)" +
                        " FROM purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id" +
                        " WHERE purchase_orders.show_on_mobile=1" +
                        " AND purchase_orders.is_free=0" +
                        " AND (purchase_order_types.name='Add On'" +
                        " OR purchase_order_types.name='Extension')" +
                        " AND purchase_orders.parent_id=catalog_pages.purchase_order_id" +
                        " AND purchase_receipts.user_id=" + userId +
                        " AND purchase_receipts._id IS NOT NULL " +
                        " ORDER BY CASE WHEN purchase_receipts.expires_at IS NULL THEN 9223372036854775807 END DESC" +
                        ", CASE WHEN purchase_receipts.expires_at IS 0 THEN 9223372036854775807 END DESC" +
                        ", purchase_receipts.expires_at DESC LIMIT 1)" +
                        " " + PURCHASE_RECEIPT_EXPIRES_AT_PAID,
        };
    }

    /**
     * Appends catalog_sections.title under a separate alias, so it does not share the name "title"
     * with the page's own title column, which the Cursor constructor looks up. A query using this
     * projection has to include the catalog_sections table, or SQLite rejects the column.
     */
    public static String[] getProjectionCatalogSection(int userId) {
        return ArrayUtils.addAll(getProjection(userId), new String[] {
                "catalog_sections.title AS catalog_sections_title",
        });
    }

    public CatalogPageAsset() {
        super();
    }

    /**
     * Sets only the id, leaving every other field at its default. That is enough for equals, the
     * id-based comparison, and for createDeleteDatabaseOperations, which selects rows by id alone.
     */
    public CatalogPageAsset(int id) {
        this.id = id;
    }

    public CatalogPageAsset(Cursor cursor) {
        // The base constructor reads its own columns first; this constructor then fills only the
        // fields declared here.
        super(cursor);

        // Every lookup below is optional. A column left out of the projection returns -1, and the
        // field keeps its default (0, false, null), so partial projections still build an object.
        int index = cursor.getColumnIndex("icon_id");
        if (index != -1) {
            icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("purchase_order_id");
        if (index != -1) {
            purchase_order_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("short_description");
        if (index != -1) {
            short_description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rating");
        if (index != -1) {
            rating = cursor.getFloat(index);
        }

        index = cursor.getColumnIndex("purchase_enabled");
        if (index != -1) {
            // Matches the way ContentValues stores a Boolean: true is read back as 1, and anything
            // else, including a NULL read through getInt, becomes false.
            purchase_enabled = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("questionnaire_id");
        if (index != -1) {
            questionnaire_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("hero_image_id");
        if (index != -1) {
            hero_image_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("add_icon_id");
        if (index != -1) {
            add_icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("add_title");
        if (index != -1) {
            add_title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("add_description");
        if (index != -1) {
            add_description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("add_affirmative_button_text");
        if (index != -1) {
            add_affirmative_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("add_negative_button_text");
        if (index != -1) {
            add_negative_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("remove_icon_id");
        if (index != -1) {
            remove_icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("remove_title");
        if (index != -1) {
            remove_title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("remove_description");
        if (index != -1) {
            remove_description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("remove_affirmative_button_text");
        if (index != -1) {
            remove_affirmative_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("remove_negative_button_text");
        if (index != -1) {
            remove_negative_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("visibility");
        if (index != -1) {
            visibility = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("enable_button_prefix");
        if (index != -1) {
            enable_button_prefix = cursor.getString(index);
        }

        index = cursor.getColumnIndex("enable_button_text");
        if (index != -1) {
            enable_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("disable_button_text");
        if (index != -1) {
            disable_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rate_limit_title");
        if (index != -1) {
            rate_limit_title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rate_limit_subtitle");
        if (index != -1) {
            rate_limit_subtitle = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rate_limit_affirmative_button_text");
        if (index != -1) {
            rate_limit_affirmative_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rate_limit_negative_button_text");
        if (index != -1) {
            rate_limit_negative_button_text = cursor.getString(index);
        }

        // From here on the columns come from getProjection's aliases, not from catalog_pages. A
        // query built without getProjection leaves these fields null.
        index = cursor.getColumnIndex(SECTION_TITLE);
        if (index != -1) {
            sectionTitle = cursor.getString(index);
        }

        index = cursor.getColumnIndex(ICON_URL);
        if (index != -1) {
            iconUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex(HERO_IMAGE_URL);
        if (index != -1) {
            heroImageUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex(ADD_ICON_URL);
        if (index != -1) {
            addIconUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex(REMOVE_ICON_URL);
        if (index != -1) {
            removeIconUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex(PURCHASE_RECEIPT_EXPIRES_AT_FREE);
        // The isNull check keeps the field null when the subquery found no receipt. Without it
        // getLong would give a number, hiding the difference between "no receipt" and an expiry of
        // 0.
        if (index != -1 && !cursor.isNull(index)) {
            purchaseReceiptExpiresAtFree = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(PURCHASE_RECEIPT_EXPIRES_AT_PAID);
        if (index != -1 && !cursor.isNull(index)) {
            purchaseReceiptExpiresAtPaid = cursor.getLong(index);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the base class's part. Adding,
     * removing or reordering a field on one side misaligns every value after it. Derived URLs,
     * section title, expiries and the lists are not in the parcel, so a copy has them null or
     * empty.
     */
    public CatalogPageAsset(Parcel in) {
        super(in);
        icon_id = in.readInt();
        purchase_order_id = in.readInt();
        title = in.readString();
        description = in.readString();
        short_description = in.readString();
        rating = in.readFloat();
        purchase_enabled = in.readInt() == 1;
        questionnaire_id = in.readInt();
        hero_image_id = in.readInt();
        add_icon_id = in.readInt();
        add_title = in.readString();
        add_description = in.readString();
        add_affirmative_button_text = in.readString();
        add_negative_button_text = in.readString();
        remove_icon_id = in.readInt();
        remove_title = in.readString();
        remove_description = in.readString();
        remove_affirmative_button_text = in.readString();
        remove_negative_button_text = in.readString();
        visibility = in.readInt() == 1;
        enable_button_prefix = in.readString();
        enable_button_text = in.readString();
        disable_button_text = in.readString();
        rate_limit_title = in.readString();
        rate_limit_subtitle = in.readString();
        rate_limit_affirmative_button_text = in.readString();
        rate_limit_negative_button_text = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel; it depends on the Parcel
     * constructor mirroring writeToParcel.
     */
    public static final Parcelable.Creator<CatalogPageAsset> CREATOR = new Parcelable.Creator<CatalogPageAsset>() {
        @Override
        public CatalogPageAsset createFromParcel(Parcel in) {
            return new CatalogPageAsset(in);
        }

        @Override
        public CatalogPageAsset[] newArray(int size) {
            return new CatalogPageAsset[size];
        }
    };

    /**
     * Returns a single delete operation matching rows by id only. The URI is passed through
     * setUriAsCalledFromSyncAdapter so the provider sees the call as coming from sync.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * One insert built from getContentValues, so only stored columns are written; the derived
     * fields and lists are never persisted by this method.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    /**
     * 0 is correct because writeToParcel writes only primitives and strings, and no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two instances are equal when they have the same runtime class, the base equals accepts them
     * and their ids match; the other fields here are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogPageAsset that = (CatalogPageAsset) o;

        return (id == that.id);
    }

    public String getAddAffirmativeButtonText() {
        return add_affirmative_button_text;
    }

    public String getAddDescription() {
        return add_description;
    }

    public int getAddIconId() {
        return add_icon_id;
    }

    public String getAddIconUrl() {
        return addIconUrl;
    }

    public String getAddNegativeButtonText() {
        return add_negative_button_text;
    }

    public String getAddTitle() {
        return add_title;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("icon_id", icon_id);
        values.put("purchase_order_id", purchase_order_id);
        values.put("title", title);
        values.put("description", description);
        values.put("short_description", short_description);
        values.put("rating", rating);
        values.put("purchase_enabled", purchase_enabled);
        values.put("questionnaire_id", questionnaire_id);
        values.put("hero_image_id", hero_image_id);
        values.put("add_icon_id", add_icon_id);
        values.put("add_title", add_title);
        values.put("add_description", add_description);
        values.put("add_affirmative_button_text", add_affirmative_button_text);
        values.put("add_negative_button_text", add_negative_button_text);
        values.put("remove_icon_id", remove_icon_id);
        values.put("remove_title", remove_title);
        values.put("remove_description", remove_description);
        values.put("remove_affirmative_button_text", remove_affirmative_button_text);
        values.put("remove_negative_button_text", remove_negative_button_text);
        values.put("visibility", visibility);
        values.put("enable_button_prefix", enable_button_prefix);
        values.put("enable_button_text", enable_button_text);
        values.put("disable_button_text", disable_button_text);
        values.put("rate_limit_title", rate_limit_title);
        values.put("rate_limit_subtitle", rate_limit_subtitle);
        values.put("rate_limit_affirmative_button_text", rate_limit_affirmative_button_text);
        values.put("rate_limit_negative_button_text", rate_limit_negative_button_text);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPages.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public String getDisableButtonText() {
        return disable_button_text;
    }

    public String getEnableButtonPrefix() {
        return enable_button_prefix;
    }

    public String getEnableButtonText() {
        return enable_button_text;
    }

    public int getHeroImageId() {
        return hero_image_id;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    public int getIconId() {
        return icon_id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by this object and by
     * hashCode.
     */
    public ArrayList<CatalogPageMarqueeAsset> getMarqueeAssets() {
        return marqueeAssets;
    }

    public boolean getPurchaseEnabled() {
        return purchase_enabled;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    /**
     * Null means no matching free receipt; 0 means the chosen receipt had a NULL or 0 expiry; any
     * other value is the latest expiry.
     */
    public Long getPurchaseReceiptExpiresAtFree() {
        return purchaseReceiptExpiresAtFree;
    }

    /**
     * Same encoding as getPurchaseReceiptExpiresAtFree, computed over paid child orders.
     */
    public Long getPurchaseReceiptExpiresAtPaid() {
        return purchaseReceiptExpiresAtPaid;
    }

    public int getQuestionnaireId() {
        return questionnaire_id;
    }

    public String getRateLimitAffirmativeButtonText() {
        return rate_limit_affirmative_button_text;
    }

    public String getRateLimitNegativeButtonText() {
        return rate_limit_negative_button_text;
    }

    public String getRateLimitSubtitle() {
        return rate_limit_subtitle;
    }

    public String getRateLimitTitle() {
        return rate_limit_title;
    }

    public float getRating() {
        return rating;
    }

    public String getRemoveAffirmativeButtonText() {
        return remove_affirmative_button_text;
    }

    public String getRemoveDescription() {
        return remove_description;
    }

    public int getRemoveIconId() {
        return remove_icon_id;
    }

    public String getRemoveIconUrl() {
        return removeIconUrl;
    }

    public String getRemoveNegativeButtonText() {
        return remove_negative_button_text;
    }

    public String getRemoveTitle() {
        return remove_title;
    }

    /**
     * Returns the live list held by this object, the same way getMarqueeAssets does.
     */
    public ArrayList<CatalogPageReviewAsset> getReviewAssets() {
        return reviewAssets;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getShortDescription() {
        return short_description;
    }

    public String getTitle() {
        return title;
    }

    public boolean getVisibility() {
        return visibility;
    }

    /**
     * Mixes the base hash with every field declared here, including the derived URLs, expiries and
     * both lists. Changing a list's contents changes the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), icon_id, purchase_order_id, title, description, short_description, rating, purchase_enabled, questionnaire_id, hero_image_id, add_icon_id, add_title, add_description, add_affirmative_button_text, add_negative_button_text, remove_icon_id, remove_title, remove_description, remove_affirmative_button_text, remove_negative_button_text, visibility, enable_button_prefix, enable_button_text, disable_button_text, rate_limit_title, rate_limit_subtitle, rate_limit_affirmative_button_text, rate_limit_negative_button_text, iconUrl, heroImageUrl, addIconUrl, removeIconUrl, sectionTitle, purchaseReceiptExpiresAtFree, purchaseReceiptExpiresAtPaid, marqueeAssets, reviewAssets);
    }

    public void setAddAffirmativeButtonText(String add_affirmative_button_text) {
        this.add_affirmative_button_text = add_affirmative_button_text;
    }

    public void setAddDescription(String add_description) {
        this.add_description = add_description;
    }

    public void setAddIconId(int add_icon_id) {
        this.add_icon_id = add_icon_id;
    }

    public void setAddIconUrl(String addIconUrl) {
        this.addIconUrl = addIconUrl;
    }

    public void setAddNegativeButtonText(String add_negative_button_text) {
        this.add_negative_button_text = add_negative_button_text;
    }

    public void setAddTitle(String add_title) {
        this.add_title = add_title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisableButtonText(String disable_button_text) {
        this.disable_button_text = disable_button_text;
    }

    public void setEnableButtonPrefix(String enable_button_prefix) {
        this.enable_button_prefix = enable_button_prefix;
    }

    public void setEnableButtonText(String enable_button_text) {
        this.enable_button_text = enable_button_text;
    }

    public void setHeroImageId(int hero_image_id) {
        this.hero_image_id = hero_image_id;
    }

    public void setHeroImageUrl(String heroImageUrl) {
        this.heroImageUrl = heroImageUrl;
    }

    public void setIconId(int icon_id) {
        this.icon_id = icon_id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Keeps the passed list as is, so later changes by the caller show through this object.
     * Passing null replaces the initial empty list.
     */
    public void setMarqueeAssets(ArrayList<CatalogPageMarqueeAsset> marqueeAssets) {
        this.marqueeAssets = marqueeAssets;
    }

    public void setPurchaseEnabled(boolean purchase_enabled) {
        this.purchase_enabled = purchase_enabled;
    }

    public void setPurchaseOrderId(int purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    /**
     * Lets a caller set the value directly. Null keeps the meaning "no receipt" that the Cursor
     * constructor gives it.
     */
    public void setPurchaseReceiptExpiresAtFree(Long purchaseReceiptExpiresAtFree) {
        this.purchaseReceiptExpiresAtFree = purchaseReceiptExpiresAtFree;
    }

    public void setPurchaseReceiptExpiresAtPaid(Long purchaseReceiptExpiresAtPaid) {
        this.purchaseReceiptExpiresAtPaid = purchaseReceiptExpiresAtPaid;
    }

    public void setQuestionnaireId(int questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public void setRateLimitAffirmativeButtonText(String rate_limit_affirmative_button_text) {
        this.rate_limit_affirmative_button_text = rate_limit_affirmative_button_text;
    }

    public void setRateLimitNegativeButtonText(String rate_limit_negative_button_text) {
        this.rate_limit_negative_button_text = rate_limit_negative_button_text;
    }

    public void setRateLimitSubtitle(String rate_limit_subtitle) {
        this.rate_limit_subtitle = rate_limit_subtitle;
    }

    public void setRateLimitTitle(String rate_limit_title) {
        this.rate_limit_title = rate_limit_title;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRemoveAffirmativeButtonText(String remove_affirmative_button_text) {
        this.remove_affirmative_button_text = remove_affirmative_button_text;
    }

    public void setRemoveDescription(String remove_description) {
        this.remove_description = remove_description;
    }

    public void setRemoveIconId(int remove_icon_id) {
        this.remove_icon_id = remove_icon_id;
    }

    public void setRemoveIconUrl(String removeIconUrl) {
        this.removeIconUrl = removeIconUrl;
    }

    public void setRemoveNegativeButtonText(String remove_negative_button_text) {
        this.remove_negative_button_text = remove_negative_button_text;
    }

    public void setRemoveTitle(String remove_title) {
        this.remove_title = remove_title;
    }

    /**
     * Stores the reference as is, like setMarqueeAssets.
     */
    public void setReviewAssets(ArrayList<CatalogPageReviewAsset> reviewAssets) {
        this.reviewAssets = reviewAssets;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setShortDescription(String short_description) {
        this.short_description = short_description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    /**
     * Covers every field, including derived ones, and prints the lists through their own toString.
     */
    @NonNull
    @Override
    public String toString() {
        return "CatalogPageAsset{" +
                "id=" + id +
                ", icon_id=" + icon_id +
                ", purchase_order_id=" + purchase_order_id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", short_description='" + short_description + '\'' +
                ", rating=" + rating +
                ", purchase_enabled=" + purchase_enabled +
                ", questionnaire_id=" + questionnaire_id +
                ", hero_image_id=" + hero_image_id +
                ", add_icon_id=" + add_icon_id +
                ", add_title='" + add_title + '\'' +
                ", add_description='" + add_description + '\'' +
                ", add_affirmative_button_text='" + add_affirmative_button_text + '\'' +
                ", add_negative_button_text='" + add_negative_button_text + '\'' +
                ", remove_icon_id=" + remove_icon_id +
                ", remove_title='" + remove_title + '\'' +
                ", remove_description='" + remove_description + '\'' +
                ", remove_affirmative_button_text='" + remove_affirmative_button_text + '\'' +
                ", remove_negative_button_text='" + remove_negative_button_text + '\'' +
                ", visibility=" + visibility +
                ", enable_button_prefix='" + enable_button_prefix + '\'' +
                ", enable_button_text='" + enable_button_text + '\'' +
                ", disable_button_text='" + disable_button_text + '\'' +
                ", rate_limit_title='" + rate_limit_title + '\'' +
                ", rate_limit_subtitle='" + rate_limit_subtitle + '\'' +
                ", rate_limit_affirmative_button_text='" + rate_limit_affirmative_button_text + '\'' +
                ", rate_limit_negative_button_text='" + rate_limit_negative_button_text + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", heroImageUrl='" + heroImageUrl + '\'' +
                ", addIconUrl='" + addIconUrl + '\'' +
                ", removeIconUrl='" + removeIconUrl + '\'' +
                ", sectionTitle='" + sectionTitle + '\'' +
                ", purchaseReceiptExpiresAtFree=" + purchaseReceiptExpiresAtFree +
                ", purchaseReceiptExpiresAtPaid=" + purchaseReceiptExpiresAtPaid +
                ", marqueeAssets=" + marqueeAssets +
                ", reviewAssets=" + reviewAssets +
                '}';
    }

    /**
     * The base part is written first, then this class's fields in a fixed order that the Parcel
     * constructor must read back the same way. Booleans are written as 1 or 0, and the reader maps
     * only 1 to true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(icon_id);
        dest.writeInt(purchase_order_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(short_description);
        dest.writeFloat(rating);
        dest.writeInt((purchase_enabled ? 1 : 0));
        dest.writeInt(questionnaire_id);
        dest.writeInt(hero_image_id);
        dest.writeInt(add_icon_id);
        dest.writeString(add_title);
        dest.writeString(add_description);
        dest.writeString(add_affirmative_button_text);
        dest.writeString(add_negative_button_text);
        dest.writeInt(remove_icon_id);
        dest.writeString(remove_title);
        dest.writeString(remove_description);
        dest.writeString(remove_affirmative_button_text);
        dest.writeString(remove_negative_button_text);
        dest.writeInt((visibility ? 1 : 0));
        dest.writeString(enable_button_prefix);
        dest.writeString(enable_button_text);
        dest.writeString(disable_button_text);
        dest.writeString(rate_limit_title);
        dest.writeString(rate_limit_subtitle);
        dest.writeString(rate_limit_affirmative_button_text);
        dest.writeString(rate_limit_negative_button_text);
    }
}
