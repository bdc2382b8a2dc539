/*
 * Models an attachment record and converts it between four forms: a SQLite cursor, ContentValues
 * and ContentProviderOperation batches for the local provider, an Android Parcel, and the JSON
 * fields Gson handles through @Expose. Static projection arrays and builder methods produce the
 * SQL column lists. The cursor constructor reads back whichever of those columns are present, so
 * every alias in a projection must match the name the constructor looks up. Database writes go
 * through getContentValues, and the insert and delete batches also rewrite the tag link rows for
 * this id. Parcel writing and reading share one fixed field order, which follows the base class's
 * part.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Attachment asset that can also serve as an association target and can be tagged, rated and
 * described. The annotations give its API path and asset type name.
 */
@Api(path = "attachments")
@AssetType(type = "Attachment")
@SuppressWarnings("unchecked")
public class AttachmentAsset extends BaseAsset implements AssetAssociable, Taggable, Rateable, AssetDescription {

    /**
     * Builds an empty instance whose fields keep their declared defaults: zeros and nulls, an
     * empty source-property map, and a fresh AttachmentState and RatingState.
     */
    public AttachmentAsset() {

    }

    /**
     * Alias of the bookmark subquery. Both projection builders write it into their SQL, and the
     * cursor constructor looks it up without any prefix, so all three uses must spell it the same
     * way.
     */
    private final static String BOOKMARK_DELETED = "attachment_bookmark_deleted";
    /**
     * Aliases for the joined category columns. getProjectionWithStateAndCategory emits them, and
     * the cursor constructor reads them without the attachments_ prefix.
     */
    private final static String CATEGORY_ID = "category_id";
    private final static String CATEGORY_NAME = "category_name";

    /**
     * Base column list for plain queries on attachments. Its asset columns are bare names, so a
     * cursor built from it is read with prefixedSqlProjection false. The first entry comes from a
     * helper applied to attachments.id. The two trailing subqueries add derived columns: the
     * large_content_url of the attachment named by display_attachment_id, and the
     * difficulty_levels label for difficulty_lower_bound. For example, a row with
     * display_attachment_id 12 gets attachment 12's large_content_url, or NULL when no such row
     * exists.
     */
    public final static String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.id",
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.created_at",
            "attachments.updated_at",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url",
            "attachments.content_source_id",
            "attachments.display_attachment_id",
            "attachments.display_title",
            "attachments.display_description",
            "attachments.difficulty_lower_bound",
            "attachments.difficulty_upper_bound",
            "(SELECT large_content_url FROM attachments AS a WHERE a.id = attachments.display_attachment_id) display_attachment_url",
            "(SELECT label FROM difficulty_levels WHERE difficulty_levels.difficulty_level = attachments.difficulty_lower_bound) difficulty_lower_bound_label"
    };

    /**
     * Extends PROJECTION with attachment_states columns, so the query must join attachment_states.
     * The constructor passes the whole cursor to AttachmentState, which reads these columns
     * itself.
     */
    public final static String[] PROJECTION_WITH_STATE = ArrayUtils.addAll(PROJECTION, new String[]{
            "attachment_states.attachment_id",
            "attachment_states.elapsed_seconds",
            "attachment_states.current_timestamp",
            "attachment_states.total_time"
    });

    /**
     * Narrower list used when attachments are listed through asset_associations, so the query must
     * join that table. The association columns are aliased to asset_association_* because the
     * cursor constructor reads those three names unprefixed, whatever prefixedSqlProjection is.
     * Columns left out here, such as name, keep their defaults on the built object.
     */
    public final static String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Returns PROJECTION_WITH_STATE plus the category id, the category name and a bookmark
     * subquery for the given user, so the query must also join categories. The subquery yields the
     * deleted flag of that user's bookmark on the attachment, or NULL when there is none. The user
     * id is concatenated into the SQL text.
     */
    public static String[] getProjectionWithStateAndCategory(int authenticatedUserId){
        return ArrayUtils.addAll(
                PROJECTION_WITH_STATE,
                new String[]{
                        "categories.id AS " + CATEGORY_ID,
                        "categories.name AS " + CATEGORY_NAME,
                        "(SELECT bookmarks.deleted FROM bookmarks WHERE attachments.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id="
                                + authenticatedUserId + ")" + BOOKMARK_DELETED
                }
        );

    }

    /**
     * Must include the following columns in the Cursor:
     * <ul>
     * <li>{@link #PROJECTION}</li>
     * </ul>
     */
    public AttachmentAsset(Cursor c) {
        // Delegates with no prefix. That matches PROJECTION, PROJECTION_WITH_STATE and
        // PROJECTION_ASSET_ASSOCIATION, whose asset columns are all bare names.
        this(c, false);
    }

    /**
     * Must include the following columns in the Cursor:
     * <ul>
     * <li>{@link #PROJECTION}</li>
     * </ul>
     *
     * @param prefixedSqlProjection whether the asset columns carry the "attachments_" prefix
     */
    public AttachmentAsset(Cursor c, boolean prefixedSqlProjection) {
        // With prefixing on, each asset column is looked up as attachments_<name>, which matches
        // the aliases from getCardsProjection. For example, content_meta is then read from
        // attachments_content_meta.
        String prefix = prefixedSqlProjection ? "attachments_" : "";

        // Every column is optional. Cursor.getColumnIndex returns -1 for an absent name, and the
        // field then keeps its default, so one constructor serves every projection in this class.
        // A column that is present but NULL is read as-is: Android's SQLite cursors return 0 from
        // getInt and getLong for NULL, and null from getString.
        int idColumnIndex = c.getColumnIndex(prefix + "id");
        if (idColumnIndex != -1) {
            id = c.getInt(idColumnIndex);
        }
        int nameColumnIndex = c.getColumnIndex(prefix + "name");
        if (nameColumnIndex != -1) {
            name = c.getString(nameColumnIndex);
        }
        int contentFileNameColumnIndex = c.getColumnIndex(prefix + "content_file_name");
        if (contentFileNameColumnIndex != -1) {
            content_file_name = c.getString(contentFileNameColumnIndex);
        }
        int contentContentTypeColumnIndex = c.getColumnIndex(prefix + "content_content_type");
        if (contentContentTypeColumnIndex != -1) {
            content_content_type = c.getString(contentContentTypeColumnIndex);
        }
        int contentFileSizeColumnIndex = c.getColumnIndex(prefix + "content_file_size");
        if (contentFileSizeColumnIndex != -1) {
            content_file_size = c.getLong(contentFileSizeColumnIndex);
        }
        int contentUpdatedAtColumnIndex = c.getColumnIndex(prefix + "content_updated_at");
        if (contentUpdatedAtColumnIndex != -1) {
            content_updated_at = c.getString(contentUpdatedAtColumnIndex);
        }
        int contentMetaColumnIndex = c.getColumnIndex(prefix + "content_meta");
        // Metadata is parsed only when the column exists and is non-NULL, so the parser is never
        // given a null string. Duration is derived from the parsed JSON in the same step, which
        // means a row without metadata leaves duration at 0.
        if (contentMetaColumnIndex != -1 && !c.isNull(contentMetaColumnIndex)) {
            content_meta = JsonParser.parseString(c.getString(contentMetaColumnIndex));
            duration = Utils.getAttachmentDurationMillis(content_meta);
        }
        int createdAtColumnIndex = c.getColumnIndex(prefix + "created_at");
        if (createdAtColumnIndex != -1) {
            created_at = c.getLong(createdAtColumnIndex);
        }
        int updatedAtColumnIndex = c.getColumnIndex(prefix + "updated_at");
        if (updatedAtColumnIndex != -1) {
            updated_at = c.getLong(updatedAtColumnIndex);
        }
        int urlColumnIndex = c.getColumnIndex(prefix + "url");
        if (urlColumnIndex != -1) {
            url = c.getString(urlColumnIndex);
        }
        int smallContentUrlColumnIndex = c.getColumnIndex(prefix + "small_content_url");
        if (smallContentUrlColumnIndex != -1) {
            small_content_url = c.getString(smallContentUrlColumnIndex);
        }
        int largeContentUrlColumnIndex = c.getColumnIndex(prefix + "large_content_url");
        if (largeContentUrlColumnIndex != -1) {
            large_content_url = c.getString(largeContentUrlColumnIndex);
        }
        int smallPreservedRatioUrlColumnIndex = c.getColumnIndex(prefix + "small_preserved_ratio_url");
        if (smallPreservedRatioUrlColumnIndex != -1) {
            small_preserved_ratio_url = c.getString(smallPreservedRatioUrlColumnIndex);
        }
        int largeCustomPreviewUrlColumnIndex = c.getColumnIndex(prefix + "large_custom_preview_url");
        if (largeCustomPreviewUrlColumnIndex != -1) {
            large_custom_preview_url = c.getString(largeCustomPreviewUrlColumnIndex);
        }
        int contentSourceIdColumnIndex = c.getColumnIndex(prefix + "content_source_id");
        if (contentSourceIdColumnIndex != -1) {
            content_source_id = c.getInt(contentSourceIdColumnIndex);
        }
        int displayAttachmentIdColumnIndex = c.getColumnIndex(prefix + "display_attachment_id");
        if (displayAttachmentIdColumnIndex != -1) {
            display_attachment_id = c.getInt(displayAttachmentIdColumnIndex);
        }
        int displayTitleColumnIndex = c.getColumnIndex(prefix + "display_title");
        if (displayTitleColumnIndex != -1) {
            display_title = c.getString(displayTitleColumnIndex);
        }
        int displayDescriptionColumnIndex = c.getColumnIndex(prefix + "display_description");
        if (displayDescriptionColumnIndex != -1) {
            display_description = c.getString(displayDescriptionColumnIndex);
        }
        int difficultyLowerBoundColumnIndex = c.getColumnIndex(prefix + "difficulty_lower_bound");
        if (difficultyLowerBoundColumnIndex != -1) {
            difficulty_lower_bound = c.getInt(difficultyLowerBoundColumnIndex);
        }
        int difficultyUpperBoundColumnIndex = c.getColumnIndex(prefix + "difficulty_upper_bound");
        if (difficultyUpperBoundColumnIndex != -1) {
            difficulty_upper_bound = c.getInt(difficultyUpperBoundColumnIndex);
        }
        // display_attachment_url and difficulty_lower_bound_label are not table columns. They are
        // the subquery aliases from PROJECTION, or their attachments_-prefixed forms from
        // getCardsProjection.
        int displayAttachmentUrlColumnIndex = c.getColumnIndex(prefix + "display_attachment_url");
        if (displayAttachmentUrlColumnIndex != -1) {
            displayAttachmentUrl = c.getString(displayAttachmentUrlColumnIndex);
        }
        int difficultyLowerBoundLabelColumnIndex = c.getColumnIndex(prefix + "difficulty_lower_bound_label");
        if (difficultyLowerBoundLabelColumnIndex != -1) {
            difficultyLowerBoundLabel = c.getString(difficultyLowerBoundLabelColumnIndex);
        }
        // These two columns appear only in getCardsProjection, where they are NULL unless that
        // projection's visibility/previewer condition passes.
        int contentSourceNameIndex = c.getColumnIndex(prefix + "content_source_name");
        if (contentSourceNameIndex != -1) {
            contentSourceName = c.getString(contentSourceNameIndex);
        }
        int contentSourcePreviewUrlIndex = c.getColumnIndex(prefix + "content_source_preview_url");
        if (contentSourcePreviewUrlIndex != -1) {
            contentSourcePreviewUrl = c.getString(contentSourcePreviewUrlIndex);
        }
        // The three association columns are always read without the prefix, matching the aliases
        // in PROJECTION_ASSET_ASSOCIATION.
        int assetAssociationButtonTextColumnIndex = c.getColumnIndex("asset_association_button_text");
        if (assetAssociationButtonTextColumnIndex != -1) {
            asset_association_button_text = c.getString(assetAssociationButtonTextColumnIndex);
        }
        int assetAssociationOrderColumnIndex = c.getColumnIndex("asset_association_order");
        if (assetAssociationOrderColumnIndex != -1) {
            asset_association_order = c.getInt(assetAssociationOrderColumnIndex);
        }
        int assetAssociationAssetAContextColumnIndex = c.getColumnIndex("asset_association_asset_a_context");
        if (assetAssociationAssetAContextColumnIndex != -1) {
            asset_association_asset_a_context = c.getString(assetAssociationAssetAContextColumnIndex);
        }
        // Category and bookmark columns are also read unprefixed, because the projection builders
        // alias them with the shared constants.
        int categoryIdIndex = c.getColumnIndex(CATEGORY_ID);
        if (categoryIdIndex != -1) {
            categoryId = c.getInt(categoryIdIndex);
        }
        int categoryNameIndex = c.getColumnIndex(CATEGORY_NAME);
        if (categoryNameIndex != -1) {
            categoryName = c.getString(categoryNameIndex);
        }
        // bookmarked is true only when a bookmark row exists and its deleted flag is 0. A NULL
        // from the subquery (no bookmark) and a value of 1 both give false. For example, deleted 0
        // yields true and deleted 1 yields false.
        int bookmarkIndex = c.getColumnIndex(BOOKMARK_DELETED);
        if (bookmarkIndex != -1) {
            bookmarked = !c.isNull(bookmarkIndex) && c.getInt(bookmarkIndex) == 0;
        }

        // Always replaces the default AttachmentState from the field initializer, which ran before
        // this body. The same prefix choice is passed on so the state object reads its own columns
        // from this cursor.
        attachmentState = new AttachmentState(c, prefixedSqlProjection);
    }

    @Expose
    private String name;

    @Expose
    private String content_file_name;

    @Expose
    private String content_content_type;

    @Expose
    private long content_file_size;

    @Expose
    private String content_updated_at;

    /**
     * Raw metadata JSON. The cursor constructor and the Parcel constructor both rebuild it by
     * parsing text, but only the cursor path derives duration from it.
     */
    @Expose
    private JsonElement content_meta;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private String url;

    @Expose
    private String small_content_url;

    @Expose
    private String large_content_url;

    @Expose
    private String small_preserved_ratio_url;

    @Expose
    private String large_custom_preview_url;

    @Expose
    private int content_source_id;

    @Expose
    private int display_attachment_id;

    @Expose
    private String display_title;

    @Expose
    private String display_description;

    @Expose
    private int difficulty_lower_bound;

    @Expose
    private int difficulty_upper_bound;

    /**
     * null means no tag list was supplied. createInsertDatabaseOperations then still deletes the
     * existing tag links and inserts none, which is the same result as an empty array.
     */
    @Expose
    private int[] tag_ids = null;

    /**
     * The fields below are not exposed to Gson and not written by getContentValues. They are
     * filled from joined or derived cursor columns, by setters, or from the Parcel.
     */
    private String displayAttachmentUrl;
    private String difficultyLowerBoundLabel;
    private String contentSourceName;
    private String contentSourcePreviewUrl;
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private int categoryId;
    private String categoryName;
    /**
     * Derived from content_meta in the cursor constructor or carried through the Parcel.
     * setDuration can overwrite it.
     */
    private long duration;
    /**
     * Starts as an empty map, so an instance not built from a Parcel never returns null from
     * getSourceProperties. The Parcel carries the map as a Serializable.
     */
    private HashMap<String, String> sourceProperties = new HashMap<>();
    /**
     * Default state object. Both the cursor constructor and the Parcel constructor replace it.
     */
    private AttachmentState attachmentState = new AttachmentState();
    private ContentSourceAsset contentSourceAsset;
    private AssetViewAsset assetViewAsset;
    private boolean bookmarked;
    /**
     * Starts as an empty RatingState. It is the last value written to and read from the Parcel.
     */
    @NonNull
    private RatingState ratingState = new RatingState();

    @Override
    public String getDisplayAttachmentUrl() {
        return displayAttachmentUrl;
    }

    @Override
    public void setDisplayAttachmentUrl(String displayAttachmentUrl) {
        this.displayAttachmentUrl = displayAttachmentUrl;
    }

    @Override
    public String getDifficultyLowerBoundLabel() {
        return difficultyLowerBoundLabel;
    }

    @Override
    public void setDifficultyLowerBoundLabel(String difficultyLowerBoundLabel) {
        this.difficultyLowerBoundLabel = difficultyLowerBoundLabel;
    }

    @Override
    public String getContentSourceName() {
        return contentSourceName;
    }

    @Override
    public void setContentSourceName(String contentSourceName) {
        this.contentSourceName = contentSourceName;
    }

    @Override
    public String getContentSourcePreviewUrl() {
        return contentSourcePreviewUrl;
    }

    @Override
    public void setContentSourcePreviewUrl(String contentSourcePreviewUrl) {
        this.contentSourcePreviewUrl = contentSourcePreviewUrl;
    }

    @Override
    public int[] getTagIds() {
        return tag_ids;
    }

    @Override
    public void setTagIds(int[] tag_ids) {
        this.tag_ids = tag_ids;
    }

    @Override
    public AssetViewAsset getAssetViewAsset() {
        return assetViewAsset;
    }

    @Override
    public void setAssetViewAsset(AssetViewAsset assetViewAsset) {
        this.assetViewAsset = assetViewAsset;
    }

    /**
     * Returns the ID of the {@link AssetAssociable}
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String asset_association_button_text) {
        this.asset_association_button_text = asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int asset_association_order) {
        this.asset_association_order = asset_association_order;
    }

    @Override
    public ContentSourceAsset getContentSourceAsset() {
        return contentSourceAsset;
    }

    @Override
    public void setContentSourceAsset(ContentSourceAsset contentSourceAsset) {
        this.contentSourceAsset = contentSourceAsset;
    }

    @Override
    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    @Override
    public int getDifficultyLowerBound() {
        return difficulty_lower_bound;
    }

    @Override
    public void setDifficultyLowerBound(int difficulty_lower_bound) {
        this.difficulty_lower_bound = difficulty_lower_bound;
    }

    @Override
    public int getDifficultyUpperBound() {
        return difficulty_upper_bound;
    }

    @Override
    public void setDifficultyUpperBound(int difficulty_upper_bound) {
        this.difficulty_upper_bound = difficulty_upper_bound;
    }

    @Override
    public int getDisplayAttachmentId() {
        return display_attachment_id;
    }

    @Override
    public void setDisplayAttachmentId(int display_attachment_id) {
        this.display_attachment_id = display_attachment_id;
    }

    @Override
    public String getDisplayDescription() {
        return display_description;
    }

    @Override
    public void setDisplayDescription(String display_description) {
        this.display_description = display_description;
    }

    @Override
    public String getDisplayTitle() {
        return display_title;
    }

    @Override
    public void setDisplayTitle(String display_title) {
        this.display_title = display_title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public void setContentFileName(String content_file_name) {
        this.content_file_name = content_file_name;
    }

    @Nullable
    public String getContentContentType() {
        return content_content_type;
    }

    public void setContentContentType(String content_content_type) {
        this.content_content_type = content_content_type;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public void setContentFileSize(long content_file_size) {
        this.content_file_size = content_file_size;
    }

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    public void setContentUpdatedAt(String content_updated_at) {
        this.content_updated_at = content_updated_at;
    }

    public JsonElement getContentMeta() {
        return content_meta;
    }

    /**
     * Builds a new HKData from content_meta on every call, so callers get a fresh wrapper each
     * time, even when content_meta is null.
     */
    @NonNull
    public HKData getContentMetaAsHumankit() {
        return new HKData(content_meta);
    }

    public void setContentMeta(JsonElement content_meta) {
        this.content_meta = content_meta;
    }

    /**
     * Int constants for annotating size parameters. With source retention, the allowed values are
     * checked only at compile time and no annotation type exists at runtime.
     */
    @IntDef({ImageSize.SMALL, ImageSize.LARGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageSize {
        int SMALL = 0;
        int LARGE = 1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public void setSmallContentUrl(String small_content_url) {
        this.small_content_url = small_content_url;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public void setLargeContentUrl(String large_content_url) {
        this.large_content_url = large_content_url;
    }

    public String getSmallPreservedRatioUrl() {
        return small_preserved_ratio_url;
    }

    public void setSmallPreservedRatioUrl(String small_preserved_ratio_url) {
        this.small_preserved_ratio_url = small_preserved_ratio_url;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    public void setLargeCustomPreviewUrl(String large_custom_preview_url) {
        this.large_custom_preview_url = large_custom_preview_url;
    }

    @Override
    public int getContentSourceId() {
        return content_source_id;
    }

    @Override
    public void setContentSourceId(int content_source_id) {
        this.content_source_id = content_source_id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns the field's own map, so entries that callers add are included in equals, hashCode
     * and writeToParcel.
     */
    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    public void setAttachmentState(AttachmentState attachmentState) {
        this.attachmentState = attachmentState;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Target URI for the row insert and the row delete in the batch builders below.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    @Override
    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Builds three deletes keyed by this id, each on a sync-adapter URI: the attachments row, its
     * flashcard link rows by attachment_id, and its tag link rows by asset_id and this asset's
     * type. The operations are only collected here; the caller applies the list.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{
                        String.valueOf(id)
                })
                .build();

        operations.add(operation);

        operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[]{
                        String.valueOf(id)
                })
                .build();

        operations.add(operation);

        // Matching on asset_type as well as asset_id keeps tag links of other asset types that
        // share this numeric id. The type is written into the selection text, while the id is a
        // bound argument.
        operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{
                        String.valueOf(id)
                })
                .build();

        operations.add(operation);

        return operations;
    }

    /**
     * Builds, in order: an insert of getContentValues(), a delete of every tag link for this id
     * and type, and one insert per tag id. The delete must precede the inserts so the resulting
     * links equal tag_ids exactly. For tag_ids {4, 9}, the batch holds four operations and leaves
     * two link rows.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Row values come from getContentValues, so any column added there is inserted here as
        // well.
        ContentProviderOperation operation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build();

        operations.add(operation);

        operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{
                        String.valueOf(id)
                })
                .build();

        operations.add(operation);

        if (tag_ids != null) {
            ContentValues contentValues;

            // Each element produces its own insert, repeats included. The link row also stores the
            // display title and updated_at as they are when the batch is built.
            for (int tagId : tag_ids) {
                contentValues = new ContentValues();
                contentValues.put("tag_id", tagId);
                contentValues.put("asset_id", id);
                contentValues.put("asset_type", getType());
                contentValues.put("asset_title", getDisplayTitle());
                contentValues.put("asset_last_updated_at", updated_at);

                operation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(contentValues)
                        .build();

                operations.add(operation);
            }
        }

        return operations;
    }

    /**
     * Compares the base class's fields first, then every field of this class, including
     * bookmarked, ratingState, sourceProperties and the nested state objects. tag_ids is compared
     * element by element with Arrays.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttachmentAsset that = (AttachmentAsset) o;
        return content_file_size == that.content_file_size && created_at == that.created_at && updated_at == that.updated_at && content_source_id == that.content_source_id && display_attachment_id == that.display_attachment_id && difficulty_lower_bound == that.difficulty_lower_bound && difficulty_upper_bound == that.difficulty_upper_bound && asset_association_order == that.asset_association_order && categoryId == that.categoryId && duration == that.duration && bookmarked == that.bookmarked && Objects.equals(name, that.name) && Objects.equals(content_file_name, that.content_file_name) && Objects.equals(content_content_type, that.content_content_type) && Objects.equals(content_updated_at, that.content_updated_at) && Objects.equals(content_meta, that.content_meta) && Objects.equals(url, that.url) && Objects.equals(small_content_url, that.small_content_url) && Objects.equals(large_content_url, that.large_content_url) && Objects.equals(small_preserved_ratio_url, that.small_preserved_ratio_url) && Objects.equals(large_custom_preview_url, that.large_custom_preview_url) && Arrays.equals(tag_ids, that.tag_ids) && Objects.equals(display_title, that.display_title) && Objects.equals(display_description, that.display_description) && content_source_id == that.content_source_id && display_attachment_id == that.display_attachment_id && Objects.equals(displayAttachmentUrl, that.displayAttachmentUrl) && Objects.equals(difficultyLowerBoundLabel, that.difficultyLowerBoundLabel) && Objects.equals(contentSourceName, that.contentSourceName) && Objects.equals(contentSourcePreviewUrl, that.contentSourcePreviewUrl) && difficulty_lower_bound == that.difficulty_lower_bound && difficulty_upper_bound == that.difficulty_upper_bound && Objects.equals(asset_association_button_text, that.asset_association_button_text) && Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) && Objects.equals(categoryName, that.categoryName) && Objects.equals(sourceProperties, that.sourceProperties) && Objects.equals(attachmentState, that.attachmentState) && Objects.equals(ratingState, that.ratingState) && Objects.equals(assetViewAsset, that.assetViewAsset) && Objects.equals(contentSourceAsset, that.contentSourceAsset);
    }

    /**
     * Hashes the same fields that equals compares. tag_ids is folded in separately with
     * Arrays.hashCode, because passing the array to Objects.hash would hash its identity and give
     * different results for arrays with equal contents.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(super.hashCode(), name, content_file_name, content_content_type, content_file_size, content_updated_at, content_meta, created_at, updated_at, url, small_content_url, large_content_url, small_preserved_ratio_url, large_custom_preview_url, content_source_id, display_attachment_id, display_title, display_description, difficulty_lower_bound, difficulty_upper_bound, asset_association_button_text, asset_association_order, asset_association_asset_a_context, categoryId, categoryName, displayAttachmentUrl, difficultyLowerBoundLabel, contentSourceName, contentSourcePreviewUrl, duration, sourceProperties, attachmentState, ratingState, contentSourceAsset, assetViewAsset, bookmarked);
        result = 31 * result + Arrays.hashCode(tag_ids);
        return result;
    }

    /**
     * Nothing written here is a file descriptor, so the content flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base class's part first, then this class's fields in a fixed order that the
     * Parcel constructor reads back identically. Adding, removing or reordering one write without
     * the matching read shifts every later value. content_meta is sent as its JSON text, or as a
     * null string when absent, and bookmarked as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(url);
        out.writeString(name);
        out.writeString(content_content_type);
        out.writeString(small_content_url);
        out.writeString(large_content_url);
        out.writeString(small_preserved_ratio_url);
        out.writeString(large_custom_preview_url);
        out.writeInt(categoryId);
        out.writeString(categoryName);
        out.writeLong(duration);
        out.writeSerializable(sourceProperties);
        out.writeParcelable(attachmentState, flags);
        out.writeInt(content_source_id);
        out.writeInt(display_attachment_id);
        out.writeString(displayAttachmentUrl);
        out.writeString(difficultyLowerBoundLabel);
        out.writeString(contentSourceName);
        out.writeString(contentSourcePreviewUrl);
        out.writeString(display_title);
        out.writeString(display_description);
        out.writeInt(difficulty_lower_bound);
        out.writeInt(difficulty_upper_bound);
        out.writeLong(created_at);
        out.writeLong(updated_at);
        out.writeString(content_file_name);
        out.writeLong(content_file_size);
        out.writeString(content_updated_at);
        out.writeString(content_meta == null ? null : content_meta.toString());
        // Parcel.writeIntArray accepts null, and createIntArray returns null for it, so a null tag
        // list comes back as null rather than as an empty array.
        out.writeIntArray(tag_ids);
        out.writeInt(bookmarked ? 1 : 0);
        out.writeParcelable(ratingState, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes, starting with the base class's part through
     * super(in).
     */
    public AttachmentAsset(Parcel in) {
        super(in);

        url = in.readString();
        name = in.readString();
        content_content_type = in.readString();
        small_content_url = in.readString();
        large_content_url = in.readString();
        small_preserved_ratio_url = in.readString();
        large_custom_preview_url = in.readString();
        categoryId = in.readInt();
        categoryName = in.readString();
        duration = in.readLong();
        // Unchecked cast of the deserialized map, covered by the class-level suppression. It
        // replaces the empty map from the field initializer.
        sourceProperties = (HashMap<String, String>) in.readSerializable();
        attachmentState = in.readParcelable(AttachmentState.class.getClassLoader());
        content_source_id = in.readInt();
        display_attachment_id = in.readInt();
        displayAttachmentUrl = in.readString();
        difficultyLowerBoundLabel = in.readString();
        contentSourceName = in.readString();
        contentSourcePreviewUrl = in.readString();
        display_title = in.readString();
        display_description = in.readString();
        difficulty_lower_bound = in.readInt();
        difficulty_upper_bound = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
        content_file_name = in.readString();
        content_file_size = in.readLong();
        content_updated_at = in.readString();
        String contentMetaJson = in.readString();
        // Re-parses the metadata text. duration was read from the Parcel above and is not
        // recomputed from the metadata here.
        content_meta = contentMetaJson == null ? null : JsonParser.parseString(contentMetaJson);
        tag_ids = in.createIntArray();
        bookmarked = in.readInt() != 0;
        ratingState = in.readParcelable(RatingState.class.getClassLoader());
    }

    /**
     * Used by the framework to rebuild instances, and arrays of them, when an AttachmentAsset is
     * read from a Parcel.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    /**
     * Always null for attachments; no association display type is given here.
     */
    @Override
    public String getAssetAssociationDisplayType() {
        return null;
    }

    /**
     * Starts from the base class's values and adds this class's 19 persisted columns. tag_ids is
     * left out because createInsertDatabaseOperations writes tag links as separate rows.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content_file_name", content_file_name);
        values.put("content_content_type", content_content_type);
        values.put("content_file_size", content_file_size);
        values.put("content_updated_at", content_updated_at);
        // Metadata is stored as JSON text so the cursor constructor can parse it back. Gson
        // serializes a null element as the text null, not as SQL NULL, so such a row is later
        // parsed as a JSON null rather than skipped.
        values.put("content_meta", new Gson().toJson(content_meta));
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("url", url);
        values.put("small_content_url", small_content_url);
        values.put("large_content_url", large_content_url);
        values.put("small_preserved_ratio_url", small_preserved_ratio_url);
        values.put("large_custom_preview_url", large_custom_preview_url);
        values.put("content_source_id", content_source_id);
        values.put("display_attachment_id", display_attachment_id);
        values.put("display_title", display_title);
        values.put("display_description", display_description);
        values.put("difficulty_lower_bound", difficulty_lower_bound);
        values.put("difficulty_upper_bound", difficulty_upper_bound);

        return values;
    }

    @Override
    public String getRateableType() {
        // Fixed type name used for ratings. It matches the bookmarkable_type literal in both
        // bookmark subqueries.
        return "Attachment";
    }

    @Override
    @NonNull
    public RatingState getRatingState() {
        return ratingState;
    }

    @Override
    public void setRatingState(@NonNull RatingState ratingState) {
        this.ratingState = ratingState;
    }

    public boolean isBookmarked() {
        // Reflects only the value read from the bookmark subquery, the Parcel or setBookmarked;
        // nothing here writes it to the database.
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * Contains projection values used for card listings
     *
     * @param authId : auth user id
     * @return array of projection values
     */
    public static String[] getCardsProjection(String authId) {

        // The content source's name and preview URL are returned only when the source's visibility
        // is 1 or the user row for authId has previewer 1. Otherwise both subqueries find no row
        // and the columns come back NULL. For example, a source with visibility 0 gives NULL to a
        // user with previewer 0, but its name to a user with previewer 1.
        String isPreviewerClause = "(content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=" + authId + ") IS 1)";

        // Every asset column is aliased with the attachments_ prefix, so the cursor is read with
        // prefixedSqlProjection true. The bookmark alias stays unprefixed because the constructor
        // looks it up bare. The display image here is the small_preserved_ratio_url of the display
        // attachment, unlike PROJECTION, which uses large_content_url. The query must join
        // attachment_states for the current_timestamp column to resolve.
        return new String[]{
                "attachments.id AS attachments_id",
                "attachments.display_title AS attachments_display_title",
                "attachments.display_description AS attachments_display_description",
                "attachments.content_content_type AS attachments_content_content_type",
                "attachments.content_meta AS attachments_content_meta",
                "attachments.url AS attachments_url",
                "attachments.content_source_id AS attachments_content_source_id",
                "attachment_states.current_timestamp AS attachment_states_current_timestamp",
                "(SELECT small_preserved_ratio_url FROM attachments AS a WHERE attachments.display_attachment_id=a.id) attachments_display_attachment_url",
                "(SELECT label FROM difficulty_levels WHERE attachments.difficulty_lower_bound=difficulty_levels.difficulty_level) attachments_difficulty_lower_bound_label",
                "(SELECT name FROM content_sources WHERE attachments.content_source_id=content_sources.id AND "
                        + isPreviewerClause + ") attachments_content_source_name",
                "(SELECT small_preserved_ratio_url FROM content_sources LEFT OUTER JOIN attachments AS a ON content_sources.preview_attachment_id=a.id WHERE attachments.content_source_id=content_sources.id AND "
                        + isPreviewerClause + ") attachments_content_source_preview_url",
                "(SELECT bookmarks.deleted FROM bookmarks WHERE attachments.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id="
                        + authId + ") " + BOOKMARK_DELETED
        };
    }
}
