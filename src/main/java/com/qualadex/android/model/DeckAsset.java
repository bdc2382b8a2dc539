/*
 * Maps a deck between three forms: rows read from a database cursor, Android parcels, and
 * content-provider batch operations that write the deck and its tag links. Read queries use
 * PROJECTION for decks read alone, or getCardsProjection for joins where every deck column carries
 * a decks_ prefix, and the cursor constructor picks the matching column names through its isJoined
 * flag. Display values such as attachment URLs, the difficulty label, the content source name and
 * the card count are computed by subqueries at read time and held in plain fields, while
 * getContentValues writes back only the stored columns. Writing to a parcel and reading from one
 * must visit the fields in the same order.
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

/**
 * As Taggable its tag_ids drive rows in the tags-to-assets table, and as AssetDescription it
 * exposes the display, difficulty and content-source accessors overridden below.
 */
@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseAsset implements
        Taggable,
        AssetDescription {

    /**
     * Column list for queries on the decks table alone. The three trailing subqueries turn foreign
     * ids into display values: icon_id and display_attachment_id become small_preserved_ratio_url
     * values from attachments, and difficulty_lower_bound becomes the label of the
     * difficulty_levels row with that level; a subquery with no matching row yields NULL. Their
     * aliases icon_url, display_attachment_url and difficulty_lower_bound_label are the exact
     * names the cursor constructor looks up with an empty prefix, so renaming one here needs the
     * same change there. title is not in this list, so a cursor built from it leaves title null.
     */
    public static final String[] PROJECTION = new String[]{
            // Query distinct parameter
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),

            // Table columns
            "decks.icon_id",
            "decks.deck_type",
            "decks.created_at",
            "decks.updated_at",
            "decks.content_source_id",
            "decks.display_attachment_id",
            "decks.display_title",
            "decks.display_description",
            "decks.difficulty_lower_bound",
            "decks.difficulty_upper_bound",

            // Custom columns
            "(SELECT small_preserved_ratio_url FROM attachments AS a WHERE a.id=decks.icon_id) icon_url",
            "(SELECT small_preserved_ratio_url FROM attachments AS a WHERE a.id = decks.display_attachment_id) display_attachment_url",
            "(SELECT label FROM difficulty_levels WHERE difficulty_levels.difficulty_level = decks.difficulty_lower_bound) difficulty_lower_bound_label"
    };

    /**
     * Read without any prefix, so only a query that names a column icon_url, as PROJECTION does,
     * fills iconUrl.
     */
    private static final String ICON_URL_COLUMN = "icon_url";

    /**
     * Alias for the computed card count; getCardsProjection emits it without the decks_ prefix and
     * the cursor constructor reads it unprefixed even when isJoined is true.
     */
    private static final String DECK_CARD_COUNT = "deck_card_count";

    /**
     * Builds the column list for joined queries, giving every deck column a decks_ prefix so its
     * names cannot clash with the other table's columns and so the constructor with isJoined true
     * can find them. The content source name and preview URL are returned only when the visibility
     * condition holds; otherwise the subquery finds no row and the column is NULL. userId selects
     * the user row whose previewer flag is checked.
     */
    public static String[] getCardsProjection(String userId) {
        // Content source is visible when public or when the user is a previewer
        final String CONTENT_SOURCE_VISIBILITY_CONDITION = "(content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=" + userId + ") IS 1)";
        // The count includes only cards whose asset_type is Attachment, Deck, Topic, Grouping or
        // LearningModule; cards of any other type in the same deck are left out. Example: a deck
        // with two Attachment cards and one card of another type gets deck_card_count 2. The
        // preview URL subquery uses a LEFT OUTER JOIN, so a visible source with no matching
        // attachment row still yields a row, with a NULL URL.
        return new String[]{
                // Table columns
                "decks.id AS decks_id",
                "decks.display_title AS decks_display_title",
                "decks.display_description AS decks_display_description",
                "decks.deck_type AS decks_deck_type",
                "(SELECT small_preserved_ratio_url FROM attachments AS a WHERE decks.display_attachment_id=a.id) decks_display_attachment_url",
                "(SELECT label FROM difficulty_levels WHERE decks.difficulty_lower_bound=difficulty_levels.difficulty_level) decks_difficulty_lower_bound_label",
                "(SELECT name FROM content_sources WHERE decks.content_source_id=content_sources.id AND " + CONTENT_SOURCE_VISIBILITY_CONDITION + ") decks_content_source_name",
                "(SELECT small_preserved_ratio_url FROM content_sources LEFT OUTER JOIN attachments AS a ON content_sources.preview_attachment_id=a.id WHERE decks.content_source_id=content_sources.id AND " + CONTENT_SOURCE_VISIBILITY_CONDITION + ") decks_content_source_preview_url",
                "(SELECT count(*) FROM cards WHERE cards.deck_id = decks.id AND (cards.asset_type='Attachment' OR cards.asset_type='Deck' OR cards.asset_type='Topic' OR cards.asset_type='Grouping' OR cards.asset_type='LearningModule')) " + DECK_CARD_COUNT
        };
    }

    @Expose
    private String title;
    @Expose
    private int icon_id;
    @Expose
    private String deck_type;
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
     * Null means no tag list was supplied; the insert operations then still clear this deck's
     * existing tag links but add none.
     */
    @Expose
    private int[] tag_ids = null;

    /**
     * Starts empty and must never be null; this class neither stores it in the database nor writes
     * it to a parcel, so it holds only what callers put there.
     */
    @NonNull
    private ArrayList<CardAsset> cards = new ArrayList<>();

    /**
     * These computed values are never written by getContentValues; the cursor constructor fills
     * them from subquery aliases, and all but deckCardCount and iconUrl take part in equals.
     */
    private String iconUrl;
    private String displayAttachmentUrl;
    private String difficultyLowerBoundLabel;
    private String contentSourceName;
    private String contentSourcePreviewUrl;
    private int deckCardCount;

    /**
     * Set only through their setters; neither is parceled or stored by this class, yet both take
     * part in equals and hashCode.
     */
    private ContentSourceAsset contentSourceAsset;
    private AssetViewAsset assetViewAsset;

    //////////////////////////////////////////////////////////////
    // Implement: Parcelable
    //////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first, then the deck fields in a fixed order that the Parcel
     * constructor reads back one for one; adding, removing or reordering a write here without the
     * same change there shifts every later read onto the wrong value. This method writes neither
     * tag_ids nor cards.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeInt(this.icon_id);
        dest.writeString(this.deck_type);
        dest.writeInt(this.content_source_id);
        dest.writeInt(this.display_attachment_id);
        dest.writeString(this.displayAttachmentUrl);
        dest.writeString(this.difficultyLowerBoundLabel);
        dest.writeString(this.contentSourceName);
        dest.writeString(this.contentSourcePreviewUrl);
        dest.writeString(this.display_title);
        dest.writeString(this.display_description);
        dest.writeInt(this.difficulty_lower_bound);
        dest.writeInt(this.difficulty_upper_bound);
        dest.writeInt(this.deckCardCount);
        dest.writeString(this.iconUrl);
    }

    /**
     * Android uses this to rebuild decks from a parcel, each one through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        @Override
        public DeckAsset createFromParcel(Parcel in) {
            return new DeckAsset(in);
        }

        @Override
        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    //////////////////////////////////////////////////////////////
    // Implement: DeckAsset
    //////////////////////////////////////////////////////////////

    public DeckAsset() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: the base fields through super first,
     * then the deck strings and ints in their interleaved sequence.
     */
    public DeckAsset(Parcel source) {
        super(source);
        this.title = source.readString();
        this.icon_id = source.readInt();
        this.deck_type = source.readString();
        this.content_source_id = source.readInt();
        this.display_attachment_id = source.readInt();
        this.displayAttachmentUrl = source.readString();
        this.difficultyLowerBoundLabel = source.readString();
        this.contentSourceName = source.readString();
        this.contentSourcePreviewUrl = source.readString();
        this.display_title = source.readString();
        this.display_description = source.readString();
        this.difficulty_lower_bound = source.readInt();
        this.difficulty_upper_bound = source.readInt();
        this.deckCardCount = source.readInt();
        this.iconUrl = source.readString();
    }

    /**
     * Reads a row with unprefixed column names, such as one produced with PROJECTION.
     */
    public DeckAsset(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * Copies each column the cursor actually has into its field; a missing column gives index -1
     * and the field keeps its default of null or 0. The cursor must already be positioned on the
     * row to read.
     */
    public DeckAsset(Cursor cursor, boolean isJoined) {
        // With isJoined true every lookup gains the decks_ prefix, so display_title is sought as
        // decks_display_title, matching getCardsProjection.
        final String alias = isJoined ? "decks_" : "";

        // Only the implicit no-argument super constructor runs here, so the base id is read in
        // this constructor with the same prefix.
        int columnIndex = cursor.getColumnIndex(alias + "id");
        if (columnIndex != -1) {
            this.id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "title");
        if (columnIndex != -1) {
            this.title = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "icon_id");
        if (columnIndex != -1) {
            this.icon_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "deck_type");
        if (columnIndex != -1) {
            this.deck_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "created_at");
        if (columnIndex != -1) {
            this.created_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "updated_at");
        if (columnIndex != -1) {
            this.updated_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "content_source_id");
        if (columnIndex != -1) {
            this.content_source_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "display_attachment_id");
        if (columnIndex != -1) {
            this.display_attachment_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "display_title");
        if (columnIndex != -1) {
            this.display_title = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "display_description");
        if (columnIndex != -1) {
            this.display_description = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "difficulty_lower_bound");
        if (columnIndex != -1) {
            this.difficulty_lower_bound = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "difficulty_upper_bound");
        if (columnIndex != -1) {
            this.difficulty_upper_bound = cursor.getInt(columnIndex);
        }

        // The next four values come from subqueries rather than stored columns and exist only in
        // cursors whose projection defines them.
        columnIndex = cursor.getColumnIndex(alias + "display_attachment_url");
        if (columnIndex != -1) {
            this.displayAttachmentUrl = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "difficulty_lower_bound_label");
        if (columnIndex != -1) {
            this.difficultyLowerBoundLabel = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "content_source_name");
        if (columnIndex != -1) {
            this.contentSourceName = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(alias + "content_source_preview_url");
        if (columnIndex != -1) {
            this.contentSourcePreviewUrl = cursor.getString(columnIndex);
        }

        // getCardsProjection names this column without the decks_ prefix, so it is looked up
        // unprefixed in both modes.
        columnIndex = cursor.getColumnIndex(DECK_CARD_COUNT);
        if (columnIndex != -1) {
            this.deckCardCount = cursor.getInt(columnIndex);
        }

        // Only PROJECTION defines icon_url, so joined cursors built from getCardsProjection leave
        // iconUrl null.
        columnIndex = cursor.getColumnIndex(ICON_URL_COLUMN);
        if (columnIndex != -1) {
            this.iconUrl = cursor.getString(columnIndex);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    /**
     * Adds the stored deck columns to the base values; the computed display values and tag_ids are
     * not included.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", this.title);
        values.put("icon_id", this.icon_id);
        values.put("deck_type", this.deck_type);
        values.put("created_at", this.created_at);
        values.put("updated_at", this.updated_at);
        values.put("content_source_id", this.content_source_id);
        values.put("display_attachment_id", this.display_attachment_id);
        values.put("display_title", this.display_title);
        values.put("display_description", this.display_description);
        values.put("difficulty_lower_bound", this.difficulty_lower_bound);
        values.put("difficulty_upper_bound", this.difficulty_upper_bound);
        return values;
    }

    /**
     * Builds a batch whose order matters: the deck insert, then a delete of every tag link with
     * this id and type, then one insert per tag id, so a re-sync replaces the old links instead of
     * adding to them. Example: tag_ids {3, 7} yields four operations; a null tag_ids yields two
     * and leaves the deck with no tag links.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert base content values into database.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // Clear existing entries of this asset in tags to assets table
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(this.id)})
                .build());

        // Update tags to assets table
        if (this.tag_ids != null) {
            // Each entry, duplicates included, gets its own row; asset_title and
            // asset_last_updated_at copy the deck's display title and update time into the link
            // row.
            for (int tag_id : this.tag_ids) {
                ContentValues values = new ContentValues();
                values.put("tag_id", tag_id);
                values.put("asset_id", this.id);
                values.put("asset_type", getType());
                values.put("asset_title", getDisplayTitle());
                values.put("asset_last_updated_at", this.updated_at);
                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(values)
                        .build());
            }
        }

        return operations;
    }

    /**
     * Removes the deck row by id and every tag link with the same id and this type; nothing here
     * touches cards.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(this.id)})
                .build());

        // Delete asset from tags to assets table
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(this.id)})
                .build());

        return operations;
    }

    /**
     * Compares base fields through super, then every deck field except tag_ids, cards,
     * deckCardCount and iconUrl; two decks that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // DeckAsset.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DeckAsset asset = (DeckAsset) o;
        return icon_id == asset.icon_id &&
                created_at == asset.created_at &&
                updated_at == asset.updated_at &&
                content_source_id == asset.content_source_id &&
                display_attachment_id == asset.display_attachment_id &&
                difficulty_lower_bound == asset.difficulty_lower_bound &&
                difficulty_upper_bound == asset.difficulty_upper_bound &&
                Objects.equals(title, asset.title) &&
                Objects.equals(deck_type, asset.deck_type) &&
                Objects.equals(display_title, asset.display_title) &&
                Objects.equals(display_description, asset.display_description) &&
                Objects.equals(displayAttachmentUrl, asset.displayAttachmentUrl) &&
                Objects.equals(difficultyLowerBoundLabel, asset.difficultyLowerBoundLabel) &&
                Objects.equals(contentSourceName, asset.contentSourceName) &&
                Objects.equals(contentSourcePreviewUrl, asset.contentSourcePreviewUrl) &&
                Objects.equals(assetViewAsset, asset.assetViewAsset) &&
                Objects.equals(contentSourceAsset, asset.contentSourceAsset);
    }

    /**
     * Hashes the same fields that equals compares, so equal decks always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, icon_id, deck_type, created_at, updated_at, content_source_id, display_attachment_id, display_title, display_description, displayAttachmentUrl, difficulty_lower_bound, difficulty_upper_bound, difficultyLowerBoundLabel, contentSourceName, contentSourcePreviewUrl, contentSourceAsset, assetViewAsset);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return this.icon_id;
    }

    public void setIconId(int icon_id) {
        this.icon_id = icon_id;
    }

    public String getDeckType() {
        return this.deck_type;
    }

    public void setDeckType(String deck_type) {
        this.deck_type = deck_type;
    }

    @Override
    public long getCreatedAt() {
        return this.created_at;
    }

    @Override
    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return this.updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int getContentSourceId() {
        return this.content_source_id;
    }

    @Override
    public void setContentSourceId(int content_source_id) {
        this.content_source_id = content_source_id;
    }

    @Override
    public int getDisplayAttachmentId() {
        return this.display_attachment_id;
    }

    @Override
    public void setDisplayAttachmentId(int display_attachment_id) {
        this.display_attachment_id = display_attachment_id;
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

    @Override
    public int getDifficultyLowerBound() {
        return difficulty_lower_bound;
    }

    @Override
    public void setDifficultyLowerBound(int difficulty_lower_bound) {
        this.difficulty_lower_bound = difficulty_lower_bound;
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
    public int getDifficultyUpperBound() {
        return difficulty_upper_bound;
    }

    @Override
    public void setDifficultyUpperBound(int difficulty_upper_bound) {
        this.difficulty_upper_bound = difficulty_upper_bound;
    }

    /**
     * Returns the stored array itself, so changes made to it show up in the next
     * createInsertDatabaseOperations.
     */
    @Override
    public int[] getTagIds() {
        return this.tag_ids;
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

    @Override
    public ContentSourceAsset getContentSourceAsset() {
        return this.contentSourceAsset;
    }

    @Override
    public void setContentSourceAsset(ContentSourceAsset contentSourceAsset) {
        this.contentSourceAsset = contentSourceAsset;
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

    public int getDeckCardCount() {
        return deckCardCount;
    }

    public void setDeckCardCount(int deckCardCount) {
        this.deckCardCount = deckCardCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Returns the live list, so callers that add to it change this deck.
     */
    @NonNull
    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    /**
     * Replaces the list outright; the argument must not be null.
     */
    public void setCards(@NonNull ArrayList<CardAsset> cards) {
        this.cards = cards;
    }
}
