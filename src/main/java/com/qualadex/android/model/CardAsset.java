/*
 * Maps one card row between the local database, the sync layer and Android parcels, and attaches
 * the card's linked asset when the card is read from a query. getProjection supplies the column
 * list a query needs, including two subquery columns for the featured image URL and the deck
 * completion time, and the Cursor constructor reads those columns back by name. getContentValues
 * feeds the insert operation and carries only stored columns, so the two derived values exist only
 * after a query or a parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, after the BaseAsset part.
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
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@AssetType(type = "Card")
@Api(path = "cards")
public class CardAsset extends BaseAsset {

    /**
     * Rebuilds cards through the Parcel constructor, which reads fields in the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
        @Override
        public CardAsset createFromParcel(Parcel source) {
            return new CardAsset(source);
        }

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };

    /**
     * Column aliases for the two values computed by subqueries in getProjection; the Cursor
     * constructor looks them up under these same names.
     */
    private static final String COMPLETION_TIME = "completion_time";
    private static final String FEATURED_IMAGE_URL = "featured_image_url";

    @Expose
    private int deck_id;
    @Expose
    private int order;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String asset_type;
    @Expose
    private int asset_id;
    @Expose
    private int featured_image_id;

    /**
     * Derived rather than stored in the cards table: filled from the subquery columns or from a
     * parcel, and left out of getContentValues, equals and hashCode.
     */
    private String featured_image_url;
    private int completion_time;

    /**
     * Built by the Cursor constructor from asset_type; never written to a parcel, so a card
     * rebuilt from one has it null until setAsset is called.
     */
    private BaseAsset asset;

    public CardAsset() {}

    /**
     * Merges the card columns with the card projections of the linked asset types; the prefix is
     * passed only to the attachment, topic and deck projections. The completion time subquery
     * refers to decks.id, so the enclosing query must have decks in scope. It sums, over every
     * card whose deck_id equals that id, the linked module time plus the linked grouping time,
     * with IFNULL turning an unmatched join into 0. For example, one card linked to a module of 5
     * and one linked to a grouping of 3 give 5+0 + 0+3 = 8.
     */
    public static String[] getProjection(@NonNull final String prefix) {
        return Utils.mergeStringArrays(new String[]{DatabaseContractHelper.formatQueryDistinctParameter("cards.id"), "cards.deck_id", "cards.sort_order", "cards.title", "cards.description",
                "cards.asset_type", "cards.asset_id", "cards.featured_image_id", "(SELECT small_preserved_ratio_url FROM attachments WHERE attachments.id = cards.featured_image_id) featured_image_url",
                "(SELECT sum(IFNULL(learning_modules.completion_time, 0) + IFNULL(groupings.completion_time, 0)) FROM cards LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND cards.asset_type='LearningModule' LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND cards.asset_type='Grouping' WHERE cards.deck_id = decks.id)" + COMPLETION_TIME},
                AttachmentAsset.getCardsProjection(prefix),
                TopicAsset.getCardsProjection(prefix),
                DeckAsset.getCardsProjection(prefix),
                GroupingAsset.PROJECTION_CARDS,
                LearningModuleAsset.PROJECTION_CARDS);
    }

    /*
     * BaseAsset - Database Implementation
     */

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the BaseAsset values; the order field is stored under sort_order, the name
        // the Cursor constructor reads back.
        ContentValues contentValues = super.getContentValues();

        // Set individual values
        contentValues.put("deck_id", deck_id);
        contentValues.put("sort_order", order);
        contentValues.put("title", title);
        contentValues.put("description", description);
        contentValues.put("asset_type", asset_type);
        contentValues.put("asset_id", asset_id);
        contentValues.put("featured_image_id", featured_image_id);

        // Return content values
        return contentValues;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // One insert of the current content values, on a URI marked as coming from the sync
        // adapter.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert content provider operation
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withValues(getContentValues()).
                build());

        // Return operations
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Deletes the row whose id equals this card's id, also through the sync adapter URI.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete content provider operation
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withSelection("id=?", new String[]{ String.valueOf(id) }).
                build());

        // Return operations
        return operations;
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parent
        super.writeToParcel(parcel, flags);

        // Child
        parcel.writeInt(deck_id);
        parcel.writeInt(order);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(asset_type);
        parcel.writeInt(asset_id);
        parcel.writeInt(featured_image_id);
        // The two derived values are parcelled as well, so they survive a parcel round trip though
        // they are never stored; the asset field is not written.
        parcel.writeString(featured_image_url);
        parcel.writeInt(completion_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constructor for Parcelable requirement.
     *
     * @param source Source.
     */
    public CardAsset(Parcel source) {
        // Parent
        super(source);

        // Child
        deck_id = source.readInt();
        // Each read mirrors a write in writeToParcel in the same order; reading out of order would
        // shift every later value.
        order = source.readInt();
        title = source.readString();
        description = source.readString();
        asset_type = source.readString();
        asset_id = source.readInt();
        featured_image_id = source.readInt();
        featured_image_url = source.readString();
        completion_time = source.readInt();
    }

    /**
     * Constructor which allows for quickly initializing this object from a Database Cursor.
     *
     * @param cursor Database Cursor.
     */
    public CardAsset(@NonNull Cursor cursor) {
        // BaseAsset reads the shared columns first; each column below is read only if
        // getColumnIndex finds it, so a projection lacking one leaves that field at 0 or null.
        super(cursor);

        // Set individual values
        int column = cursor.getColumnIndex("deck_id");
        if (column != -1) {
            deck_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("description");
        if (column != -1) {
            description = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_type");
        if (column != -1) {
            asset_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_id");
        if (column != -1) {
            asset_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("featured_image_id");
        if (column != -1) {
            featured_image_id = cursor.getInt(column);
        }
        // These two columns exist only when the query selected the aliased subqueries from
        // getProjection.
        column = cursor.getColumnIndex(FEATURED_IMAGE_URL);
        if (column != -1) {
            featured_image_url = cursor.getString(column);
        }
        column = cursor.getColumnIndex(COMPLETION_TIME);
        if (column != -1) {
            completion_time = cursor.getInt(column);
        }

        // Set assets
        switch (asset_type) {
            // asset_type must be non-null here, since a switch on a null String throws
            // NullPointerException; a type matching no case leaves asset null.
            case "LearningModule":
                // Only the id and completion time are read, from table-prefixed columns, so the
                // linked module is a partial object rather than a full row.
                LearningModuleAsset learningModuleAsset = new LearningModuleAsset();
                column = cursor.getColumnIndex("learning_modules_id");
                if (column != -1) {
                    learningModuleAsset.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("learning_modules_completion_time");
                if (column != -1) {
                    learningModuleAsset.setCompletionTime(cursor.getInt(column));
                }
                asset = learningModuleAsset;
                break;

            case "Attachment":
                // These constructors take the same cursor and a true flag, reading their own
                // columns from the shared joined row.
                asset = new AttachmentAsset(cursor, true);
                break;

            case "Topic":
                asset = new TopicAsset(cursor, true);
                break;

            case "Deck":
                asset = new DeckAsset(cursor, true);
                break;

            case "Grouping":
                GroupingAsset groupingAsset = new GroupingAsset();
                column = cursor.getColumnIndex("groupings_id");
                if (column != -1) {
                    groupingAsset.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("groupings_grouping_type");
                if (column != -1) {
                    groupingAsset.setGroupingType(cursor.getString(column));
                }
                column = cursor.getColumnIndex("groupings_completion_time");
                if (column != -1) {
                    groupingAsset.setCompletionTime(cursor.getInt(column));
                }
                // A grouping whose type is exactly "Quiz" is wrapped in a QuizGroupingAsset built
                // from it; any other type, null included, keeps the plain GroupingAsset.
                asset = "Quiz".equals(groupingAsset.getGroupingType()) ? new QuizGroupingAsset(groupingAsset) : groupingAsset;
                break;
        }
    }

    /*
     * Getters / Setters
     */

    public int getDeckId() {
        return deck_id;
    }

    public void setDeckId(int deck_id) {
        this.deck_id = deck_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssetType() {
        return asset_type;
    }

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    public int getAssetId() {
        return asset_id;
    }

    public void setAssetId(int asset_id) {
        this.asset_id = asset_id;
    }

    public int getFeaturedImageId() {
        return featured_image_id;
    }

    public void setFeaturedImageId(int featured_image_id) {
        this.featured_image_id = featured_image_id;
    }

    public String getFeaturedImageUrl() {
        return featured_image_url;
    }

    public void setFeaturedImageUrl(String featured_image_url) {
        this.featured_image_url = featured_image_url;
    }

    public int getCompletionTime() {
        return completion_time;
    }

    public void setCompletionTime(int completion_time) {
        this.completion_time = completion_time;
    }

    public BaseAsset getAsset() {
        return asset;
    }

    public void setAsset(BaseAsset asset) {
        this.asset = asset;
    }

    /**
     * Object.equals()
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // CardAsset.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        CardAsset that = (CardAsset) o;

        // Compares only stored columns; featured_image_url, completion_time and asset are ignored,
        // so cards read with different projections can still be equal.
        return deck_id == that.deck_id &&
                order == that.order &&
                asset_id == that.asset_id &&
                featured_image_id == that.featured_image_id &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(asset_type, that.asset_type);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(super.hashCode(), deck_id, order, title, description, asset_type, asset_id, featured_image_id);
    }
}
