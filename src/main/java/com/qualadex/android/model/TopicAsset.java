/*
 * Holds one topic and moves it between four forms: a database cursor row, an Android Parcel, the
 * @Expose fields that Gson can map, and content-provider write operations. The static projection
 * builders produce SQL column lists whose aliases match the names the Cursor constructor looks up,
 * so each query and the constructor must change together. The Parcel constructor and writeToParcel
 * form a second matched pair and must keep the same field order. createInsertDatabaseOperations
 * and createDeleteDatabaseOperations use getDatabaseUri and getContentValues to write or remove
 * the topic row and its tag links as one list of operations. Fields without @Expose hold
 * query-derived or UI state such as bookmark, root and expansion data.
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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Represents a Topic Asset.
 */
@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable,
        Taggable,
        Rateable,
        AssetDescription {

    /**
     * Leaves every field at its declared default: expanded false, an empty associable list, a
     * fresh RatingState, tag_ids null, and zero or null for the rest.
     */
    public TopicAsset() {
    }

    /**
     * Copies only id, parent_id, title, content, order, path, topic_type, featured_attachment_id,
     * expanded, categoryId and status. Every other field in the copy keeps its declared default,
     * so timestamps, display data, tags and bookmark state are not carried over.
     */
    @SuppressWarnings({"CopyConstructorMissesField"})
    public TopicAsset(@NonNull final TopicAsset source) {
        this.id = source.id;
        this.parent_id = source.parent_id;
        this.title = source.title;
        this.content = source.content;
        this.order = source.order;
        this.path = source.path;
        this.topic_type = source.topic_type;
        this.featured_attachment_id = source.featured_attachment_id;
        this.expanded = source.expanded;
        this.categoryId = source.categoryId;
        this.status = source.status;
    }

    /**
     * Reads plain, unprefixed column names, which suits rows from PROJECTION, getProjectionFts,
     * getProjectionWithState or getProjectionCategoryList.
     */
    public TopicAsset(final Cursor cursor) {
        this(cursor, false);
    }

    /**
     * Each lookup is optional: when getColumnIndex returns -1 the field keeps its default. That
     * lets one constructor serve every projection in this class even though each selects a
     * different subset of columns.
     */
    public TopicAsset(final Cursor cursor, final boolean useSubQueryNaming) {
        String prefix = "";
        // The topics_ prefix matches the aliases built in getCardsProjection, for example
        // "topics.id AS topics_id". Pass true only for rows from that projection, or the topic
        // columns will not be found.
        if (useSubQueryNaming) {
            prefix = "topics_";
        }

        int index = cursor.getColumnIndex(prefix + "id");
        if (index != -1) {
            id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "parent_id");
        if (index != -1) {
            parent_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "content");
        if (index != -1) {
            content = cursor.getString(index);
        }

        // The field is named order but the column is sort_order. getContentValues writes the same
        // column name.
        index = cursor.getColumnIndex(prefix + "sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "path");
        if (index != -1) {
            path = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "topic_type");
        if (index != -1) {
            topic_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "featured_attachment_id");
        if (index != -1) {
            featured_attachment_id = cursor.getInt(index);
        }

        // The timestamps are read as long because they are stored as numbers, not as text dates.
        index = cursor.getColumnIndex(prefix + "created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(prefix + "updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(prefix + "content_source_id");
        if (index != -1) {
            content_source_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "display_attachment_id");
        if (index != -1) {
            display_attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "display_title");
        if (index != -1) {
            display_title = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "display_description");
        if (index != -1) {
            display_description = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "difficulty_lower_bound");
        if (index != -1) {
            difficulty_lower_bound = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "difficulty_upper_bound");
        if (index != -1) {
            difficulty_upper_bound = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "display_attachment_url");
        if (index != -1) {
            displayAttachmentUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "difficulty_lower_bound_label");
        if (index != -1) {
            difficultyLowerBoundLabel = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "content_source_name");
        if (index != -1) {
            contentSourceName = cursor.getString(index);
        }

        index = cursor.getColumnIndex(prefix + "content_source_preview_url");
        if (index != -1) {
            contentSourcePreviewUrl = cursor.getString(index);
        }

        // The category, status, root, association, mobile_created_at and bookmark columns below
        // are always looked up without the prefix, whatever useSubQueryNaming says. Their aliases
        // come from getProjectionCategoryList, getProjectionFts, PROJECTION_ASSET_ASSOCIATION and
        // the bookmark subqueries.
        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1) {
            categoryId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(STATUS);
        if (index != -1) {
            status = cursor.getString(index);
        }

        // ROOT_ID is computed by the CASE expression in getProjectionFts, so only that projection
        // supplies it here.
        index = cursor.getColumnIndex(ROOT_ID);
        if (index != -1) {
            rootId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(ROOT_TITLE);
        if (index != -1) {
            rootTitle = cursor.getString(index);
        }

        // These four aliases come only from PROJECTION_ASSET_ASSOCIATION, which renames the
        // asset_associations columns so they do not clash with the topic columns.
        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            asset_association_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) {
            asset_association_order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_display_type");
        if (index != -1) {
            asset_association_display_type = cursor.getString(index);
        }

        // Only a query that selects a mobile_created_at column fills this field. No projection in
        // this class selects it.
        index = cursor.getColumnIndex("mobile_created_at");
        if (index != -1) {
            topicStateMobileCreatedAt = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(BOOKMARK_DELETED);
        if (index != -1) {
            // The bookmark subquery yields bookmarks.deleted for this user, or NULL when no
            // bookmark row exists. A topic counts as bookmarked only when a row exists and deleted
            // is 0. Both NULL and a nonzero value give false.
            bookmarked = !cursor.isNull(index) && cursor.getInt(index) == 0;
        }
    }

    /**
     * The reads must follow the exact order and types that writeToParcel uses. Fields that
     * writeToParcel skips, such as expanded, bookmarked, subTopics, ratingState, the association
     * fields and tag_ids, come back at their declared defaults.
     */
    public TopicAsset(Parcel in) {
        // The superclass state is read first because writeToParcel writes it first.
        super(in);
        parent_id = in.readInt();
        title = in.readString();
        content = in.readString();
        order = in.readInt();
        path = in.readString();
        topic_type = in.readString();
        featured_attachment_id = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
        categoryId = in.readInt();
        status = in.readString();
        rootId = in.readInt();
        rootTitle = in.readString();
        subTopicPath = in.readString();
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
    }

    /**
     * Android rebuilds parcelled topics through this field; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    /**
     * These are the aliases that getProjectionCategoryList gives to the category id and topic
     * status, and the Cursor constructor reads them without a prefix.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String STATUS = "status";
    /**
     * Alias appended to every bookmark subquery. The Cursor constructor reads it to set
     * bookmarked.
     */
    private static final String BOOKMARK_DELETED = "topic_bookmark_deleted";

    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";

    /**
     * Used when topics are joined with asset_associations. The AS aliases give the association
     * columns names the Cursor constructor reads without a prefix.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.title",
            "topics.content",
            "topics.topic_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
            "asset_associations.display_type AS asset_association_display_type"
    };

    /**
     * Base topic column list. getProjectionWithState extends it, and its column names match what
     * getContentValues writes.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.id",
            "topics.parent_id",
            "topics.title",
            "topics.content",
            "topics.sort_order",
            "topics.path",
            "topics.topic_type",
            "topics.created_at",
            "topics.updated_at",
            "topics.content_source_id",
            "topics.display_attachment_id",
            "topics.display_title",
            "topics.display_description",
            "topics.difficulty_lower_bound",
            "topics.difficulty_upper_bound"
    };

    /**
     * Projection for the search query. The CASE expression derives the root topic id. A root topic
     * (parent_id 0) uses its own id. For a child, SQLite's SUBSTR(path, 0, n) returns n-1 leading
     * characters, so a path of "12.34.56" with its first dot at position 3 yields "12". userId is
     * written directly into the bookmark subquery text, and topics_root, product_associations,
     * categories and topic_states must be joined by the calling query.
     */
    public static String[] getProjectionFts(final int userId) {
        return new String[]{
                DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
                "topics.parent_id",
                "topics.title",
                "topics.topic_type",
                "topics.path",
                "CASE WHEN topics.parent_id != 0 THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.')) ELSE topics.id END AS " + ROOT_ID,
                "(SELECT bookmarks.deleted FROM bookmarks WHERE topics.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=" + userId + ")" + BOOKMARK_DELETED,
                "topics_root.title AS " + ROOT_TITLE,
                "product_associations.category_id",
                "product_associations.sort_order",
                "product_associations.visibility",
                "categories.category_type_id",
                "topic_states.status"
        };
    }

    /**
     * ArrayUtils.addAll builds a new array, so the shared PROJECTION constant is not changed. The
     * two added columns supply status and the bookmark flag for the given user.
     */
    public static String[] getProjectionWithState(final int userId) {
        return ArrayUtils.addAll(PROJECTION, new String[]{
                "topic_states.status",
                "(SELECT bookmarks.deleted FROM bookmarks WHERE topics.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=" + userId + ")" + BOOKMARK_DELETED
        });
    }

    /**
     * Turns a dotted path into a list of ids, root first. For example "3.17.42" gives [3, 17, 42].
     * A null path gives an empty list.
     */
    public static ArrayList<Integer> getPathAsList(String path) {
        ArrayList<Integer> ids = new ArrayList<>();

        if (path != null) {
            // The dot is escaped because split takes a regular expression, and an unescaped "."
            // would match every character.
            String[] pathArray = path.split("\\.");
            // Convert to an easier data format
            for (String pathString : pathArray) {
                // A segment that is not an integer is skipped after its stack trace is printed. An
                // empty path "" splits to one empty segment, so it also gives an empty list.
                try {
                    ids.add(Integer.parseInt(pathString));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return ids;
    }

    /**
     * Projection for card lists. Every topic column is aliased with the topics_ prefix, so rows
     * must be read with useSubQueryNaming set to true. The user id is concatenated into the
     * subquery text as given.
     */
    public static String[] getCardsProjection(final String userAlbusId) {
        // A content source is shown if its visibility is 1, or if the current user row has
        // previewer set to 1. Otherwise the name and preview subqueries return NULL.
        final String contentSourcesWhereClause = "(content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=" + userAlbusId + ") IS 1)";
        final String nameSubQueryString = "(SELECT name FROM content_sources WHERE topics.content_source_id=content_sources.id AND " +
                contentSourcesWhereClause + ")";
        // The LEFT OUTER JOIN keeps a visible content source even when it has no preview
        // attachment. In that case the selected URL is NULL.
        final String previewUrlSubQueryString = "(SELECT small_preserved_ratio_url FROM content_sources" +
                " LEFT OUTER JOIN attachments AS a ON content_sources.preview_attachment_id=a.id" +
                " WHERE topics.content_source_id=content_sources.id" +
                " AND " + contentSourcesWhereClause + ")";
        // Same per-user bookmark lookup as the other projections. It returns NULL when the user
        // never bookmarked the topic.
        final String bookmarkDeleted = "(SELECT bookmarks.deleted FROM bookmarks" +
                " WHERE topics.id=bookmarks.bookmarkable_id" +
                " AND bookmarks.bookmarkable_type='Topic'" +
                " AND bookmarks.user_id=" + userAlbusId + ")";
        final String attachmentUrlSubQueryString = "(SELECT small_preserved_ratio_url FROM attachments AS a" +
                " WHERE topics.display_attachment_id=a.id)";
        // Looks up the label whose difficulty_level equals the topic's lower bound. It returns
        // NULL when no level matches.
        final String difficultyLevelSubQueryString = "(SELECT label FROM difficulty_levels" +
                " WHERE topics.difficulty_lower_bound=difficulty_levels.difficulty_level)";
        // Each subquery alias ends in a name the Cursor constructor reads after adding the topics_
        // prefix, for example topics_display_attachment_url.
        return new String[]{
                "topics.id AS topics_id",
                "topics.topic_type AS topics_topic_type",
                "topics.display_title AS topics_display_title",
                "topics.display_description AS topics_display_description",
                "topics.content AS topics_content",
                "topics.content_source_id AS topics_content_source_id",
                attachmentUrlSubQueryString + " topics_display_attachment_url",
                difficultyLevelSubQueryString + " topics_difficulty_lower_bound_label",
                nameSubQueryString + " topics_content_source_name",
                previewUrlSubQueryString + " topics_content_source_preview_url",
                bookmarkDeleted + " " + BOOKMARK_DELETED
        };
    }

    /**
     * Topic id, category and status are aliased to id, category_id and status, which are the
     * unprefixed names the Cursor constructor reads. The bookmark subquery is keyed to the given
     * user.
     */
    public static String[] getProjectionCategoryList(final int userAlbusId) {
        return new String[]{
                DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
                "topics.title",
                "topics.topic_type",
                "categories.id AS " + CATEGORY_ID,
                "topic_states.status AS " + STATUS,
                "(SELECT bookmarks.deleted FROM bookmarks"
                        + " WHERE topics.id=bookmarks.bookmarkable_id"
                        + " AND bookmarks.bookmarkable_type='Topic'"
                        + " AND bookmarks.user_id=" + userAlbusId + ")"
                        + BOOKMARK_DELETED,
        };
    }

    /**
     * Returns two operations for a batch: the topic row matched by id, then every tags_assets row
     * linking this id and this asset type. Both URIs go through setUriAsCalledFromSyncAdapter.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // The returned list is new on each call. Applying it is left to the caller.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete main record
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete tag assets
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * Produces, in order, an insert of the topic row, a delete of all existing tag links for this
     * topic, and one insert per tag id. Deleting before reinserting makes the stored links match
     * tag_ids rather than adding to old ones.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // When tag_ids is null or empty, the list still deletes the old links and inserts none, so
        // the topic ends up with no stored tags.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Insert main record
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // Delete tag assets
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(id)})
                .build());

        // Insert tag assets
        if (tag_ids != null) {
            // Each tag id yields its own insert. A tag id repeated in the array is inserted once
            // for each time it appears.
            for (int tagId : tag_ids) {
                ContentValues tagAssetContentValues = new ContentValues();
                tagAssetContentValues.put("tag_id", tagId);
                tagAssetContentValues.put("asset_id", id);
                tagAssetContentValues.put("asset_type", getType());
                // The link row stores display_title, not title, together with updated_at, so the
                // tag tables carry a copy of these values.
                tagAssetContentValues.put("asset_title", display_title);
                tagAssetContentValues.put("asset_last_updated_at", updated_at);
                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(tagAssetContentValues)
                        .build());
            }
        }

        return operations;
    }

    @Expose
    private int parent_id;

    @Expose
    private String title;

    @Expose
    private String content;

    @Expose
    private int order;

    @Expose
    private String path;

    @Expose
    private String topic_type;

    @Expose
    private int featured_attachment_id;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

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
     * Not filled by any constructor here. It stays null until setSubTopics is called.
     */
    private ArrayList<TopicAsset> subTopics;
    /**
     * Kept only in memory. It is copied by the copy constructor but not parcelled or stored.
     */
    private boolean expanded = false;
    private int categoryId;
    private String categoryName;
    private String status;
    private int rootId;
    private String rootTitle;
    /**
     * Carried through the Parcel methods, but no cursor column or setter here other than
     * setSubTopicPath sets it.
     */
    private String subTopicPath;
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private String asset_association_display_type;
    /**
     * Starts as an empty list so callers can add to it without a null check. setAssetAssociables
     * can replace it with null.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
    private AssetAssociable assetAssociablePrimary;
    private AssetViewAsset assetViewAsset;
    /**
     * Filled only from a mobile_created_at column when a query selects one.
     */
    private long topicStateMobileCreatedAt;
    @NonNull
    private RatingState ratingState = new RatingState();
    /**
     * Derived in the Cursor constructor from the bookmark subquery. It is false when that column
     * is absent.
     */
    private boolean bookmarked;
    private String displayAttachmentUrl;
    private String difficultyLowerBoundLabel;
    private String contentSourceName;
    private String contentSourcePreviewUrl;
    private ContentSourceAsset contentSourceAsset;

    // Helpers

    public boolean supportsViewPager() {
        // True only for a root topic (parent_id 0) whose type is "Standard", compared ignoring
        // case. A null topic_type gives false.
        return "Standard".equalsIgnoreCase(topic_type) && parent_id == 0;
    }

    // Getters and setters

    public int getParentId() {
        return parent_id;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTopicType() {
        return topic_type;
    }

    public void setTopicType(String topic_type) {
        this.topic_type = topic_type;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    public void setFeaturedAttachmentId(int featured_attachment_id) {
        this.featured_attachment_id = featured_attachment_id;
    }

    @Override
    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int getContentSourceId() {
        return content_source_id;
    }

    @Override
    public void setContentSourceId(int content_source_id) {
        this.content_source_id = content_source_id;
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
    public String getDisplayTitle() {
        return display_title;
    }

    @Override
    public void setDisplayTitle(String display_title) {
        this.display_title = display_title;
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

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }

    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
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
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return asset_association_display_type;
    }

    @Override
    public int getAssetId() {
        // The association interface identifies the asset by the id held in the base class.
        return getId();
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        // The reference is stored as given, so later changes to the caller's list show up here.
        this.assetAssociables = assetAssociables;
    }

    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    @Override
    public AssetViewAsset getAssetViewAsset() {
        return this.assetViewAsset;
    }

    @Override
    public void setAssetViewAsset(AssetViewAsset assetViewAsset) {
        this.assetViewAsset = assetViewAsset;
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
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
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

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
    public ContentSourceAsset getContentSourceAsset() {
        return contentSourceAsset;
    }

    @Override
    public void setContentSourceAsset(ContentSourceAsset contentSourceAsset) {
        this.contentSourceAsset = contentSourceAsset;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and adds the topic columns. The order field is stored
        // as sort_order, matching PROJECTION and the Cursor constructor. Query-derived fields such
        // as status, rootId and bookmarked are not written.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("parent_id", parent_id);
        contentValues.put("title", title);
        contentValues.put("content", content);
        contentValues.put("sort_order", order);
        contentValues.put("path", path);
        contentValues.put("topic_type", topic_type);
        contentValues.put("featured_attachment_id", featured_attachment_id);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        contentValues.put("content_source_id", content_source_id);
        contentValues.put("display_attachment_id", display_attachment_id);
        contentValues.put("display_title", display_title);
        contentValues.put("display_description", display_description);
        contentValues.put("difficulty_lower_bound", difficulty_lower_bound);
        contentValues.put("difficulty_upper_bound", difficulty_upper_bound);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        // This URI is the target of both the insert and delete operations built above.
        return DatabaseContract.Topics.CONTENT_URI;
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the base class state and then nearly every field, including subTopics element
        // by element and the mutable UI fields such as expanded. tag_ids is the one field left
        // out.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Checked before the casts and field comparisons so two topics with different base state
        // are unequal right away.
        if (!super.equals(obj)) return false;
        TopicAsset that = (TopicAsset) obj;
        return parent_id == that.parent_id &&
                order == that.order &&
                featured_attachment_id == that.featured_attachment_id &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                content_source_id == that.content_source_id &&
                display_attachment_id == that.display_attachment_id &&
                difficulty_lower_bound == that.difficulty_lower_bound &&
                difficulty_upper_bound == that.difficulty_upper_bound &&
                expanded == that.expanded &&
                categoryId == that.categoryId &&
                rootId == that.rootId &&
                asset_association_order == that.asset_association_order &&
                topicStateMobileCreatedAt == that.topicStateMobileCreatedAt &&
                bookmarked == that.bookmarked &&
                Objects.equals(title, that.title) &&
                Objects.equals(content, that.content) &&
                Objects.equals(path, that.path) &&
                Objects.equals(topic_type, that.topic_type) &&
                Objects.equals(display_title, that.display_title) &&
                Objects.equals(display_description, that.display_description) &&
                Objects.equals(subTopics, that.subTopics) &&
                Objects.equals(categoryName, that.categoryName) &&
                Objects.equals(status, that.status) &&
                Objects.equals(rootTitle, that.rootTitle) &&
                Objects.equals(subTopicPath, that.subTopicPath) &&
                Objects.equals(asset_association_button_text, that.asset_association_button_text) &&
                Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) &&
                Objects.equals(asset_association_display_type, that.asset_association_display_type) &&
                Objects.equals(assetAssociables, that.assetAssociables) &&
                Objects.equals(assetAssociablePrimary, that.assetAssociablePrimary) &&
                Objects.equals(ratingState, that.ratingState) &&
                Objects.equals(displayAttachmentUrl, that.displayAttachmentUrl) &&
                Objects.equals(difficultyLowerBoundLabel, that.difficultyLowerBoundLabel) &&
                Objects.equals(contentSourceName, that.contentSourceName) &&
                Objects.equals(contentSourcePreviewUrl, that.contentSourcePreviewUrl) &&
                Objects.equals(assetViewAsset, that.assetViewAsset) &&
                Objects.equals(contentSourceAsset, that.contentSourceAsset);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal topics hash the same. Because
        // fields like expanded and bookmarked change at runtime, changing a topic while it is a
        // key in a hash-based collection changes its hash.
        return Objects.hash(super.hashCode(), parent_id, title, content, order, path, topic_type, featured_attachment_id, created_at, updated_at, content_source_id, display_attachment_id, display_title, display_description, difficulty_lower_bound, difficulty_upper_bound, subTopics, expanded, categoryId, categoryName, status, rootId, rootTitle, subTopicPath, asset_association_button_text, asset_association_order, asset_association_asset_a_context, asset_association_display_type, assetAssociables, assetAssociablePrimary, topicStateMobileCreatedAt, ratingState, bookmarked, displayAttachmentUrl, difficultyLowerBoundLabel, contentSourceName, contentSourcePreviewUrl, contentSourceAsset, assetViewAsset);
    }

    // Parcelable Methods

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, and the order below must match the Parcel constructor read
        // for read. Adding a field to one side only shifts every later value.
        super.writeToParcel(dest, flags);
        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeInt(featured_attachment_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeInt(rootId);
        dest.writeString(rootTitle);
        dest.writeString(subTopicPath);
        dest.writeInt(content_source_id);
        dest.writeInt(display_attachment_id);
        dest.writeString(displayAttachmentUrl);
        dest.writeString(difficultyLowerBoundLabel);
        dest.writeString(contentSourceName);
        dest.writeString(contentSourcePreviewUrl);
        dest.writeString(display_title);
        dest.writeString(display_description);
        dest.writeInt(difficulty_lower_bound);
        dest.writeInt(difficulty_upper_bound);
    }

    // Rateable methods

    @Override
    public String getRateableType() {
        // The same "Topic" literal used as bookmarkable_type in the bookmark subqueries.
        return "Topic";
    }

    // Taggable methods

    @Expose
    private int[] tag_ids = null;

    /**
     * Stores the array reference as given, with null allowed. createInsertDatabaseOperations reads
     * it to rebuild the tag links.
     */
    @Override
    public void setTagIds(int[] tagIds) {
        tag_ids = tagIds;
    }

    @Override
    public int[] getTagIds() {
        // Returns the stored array itself. Changing its elements changes the tags that the next
        // insert operations will write.
        return tag_ids;
    }
}
