/*
 * Models a grouping of assets, with its name, grouping type, timestamps and completion time, and
 * maps it to and from the database, a Parcel and the JSON fields marked with Expose. Several
 * projections feed the Cursor constructor, which fills only the columns each one supplies: the
 * category projection adds category_id and the asset association projection adds button text,
 * order, context and display type. Insert and delete operations go to the groupings URI marked as
 * called from the sync adapter. Child assets and a card state value are held in memory and take
 * part in equals and hashCode, but this class's ContentValues and parcel code do not write them.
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
import com.qualadex.android.R;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements AssetAssociable, CardState {

    // Column alias for the joined category id.
    private static final String CATEGORY_ID = "category_id";

    /**
     * The id column goes through DatabaseContractHelper.formatQueryDistinctParameter; name,
     * grouping_type and completion_time are read by the Cursor constructor under these same names.
     */
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "groupings.completion_time"
    };

    public static final String[] PROJECTION_CARDS = {
            "groupings.id AS groupings_id",
            "groupings.grouping_type AS groupings_grouping_type",
            "groupings.completion_time AS groupings_completion_time"
    };

    /**
     * Needs the categories table in the query; its id is aliased to category_id, the same name
     * held in CATEGORY_ID, which is how the Cursor constructor fills the category field.
     */
    public static final String[] PROJECTION_CATEGORIES = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "categories.id AS category_id"
    };

    /**
     * Needs the asset_associations table in the query; each alias matches a name the Cursor
     * constructor checks, for example sort_order arrives as asset_association_order.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "groupings.completion_time",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
            "asset_associations.display_type AS asset_association_display_type"
    };

    @Expose
    private String name;

    @Expose
    private String grouping_type;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private int completion_time;

    // Optional.
    private int category_id;

    // Optional.
    private String asset_association_button_text;

    // Optional.
    private int asset_association_order;

    // Optional.
    private String asset_association_asset_a_context;

    // Optional.
    private String asset_association_display_type;

    // Optional. Not in API.
    @NonNull
    private ArrayList<? extends BaseAsset> assets = new ArrayList<>();

    /**
     * Held only in memory; starts at 0 and changes only through setState.
     */
    private int state = 0;

    /**
     * Constructor.
     */
    public GroupingAsset() {
    }

    /**
     * Creates the content provider batch operations required to delete this asset from the database.
     *
     * @return the batch operations.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri databaseUri = getDatabaseUri();
        databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(databaseUri);

        // Deletes by the id column, so every row with this asset's id goes in one operation; the
        // returned list holds exactly one delete.
        String selection = "id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        operations.add(ContentProviderOperation
                .newDelete(databaseUri)
                .withSelection(selection, selectionArgs)
                .build());

        return operations;
    }

    /**
     * Creates the content provider batch operations required to insert this asset into the database.
     *
     * @return the batch operations.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri databaseUri = getDatabaseUri();
        databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(databaseUri);

        // A single insert with the full ContentValues; fields not in getContentValues, such as
        // category_id or assets, are not inserted.
        operations.add(ContentProviderOperation
                .newInsert(databaseUri)
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param that the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object that) {

        if (this == that) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // GroupingAsset, which keeps equals symmetric.
        if (that == null || getClass() != that.getClass()) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        // Types match at this point.
        GroupingAsset thatGroupingAsset = (GroupingAsset) that;

        // Objects.equals boxes the primitive fields before comparing; assets is compared by list
        // equality, so element order and each element's own equals both matter.
        return  Objects.equals(created_at, thatGroupingAsset.created_at) &&
                Objects.equals(updated_at, thatGroupingAsset.updated_at) &&
                Objects.equals(completion_time, thatGroupingAsset.completion_time) &&
                Objects.equals(name, thatGroupingAsset.name) &&
                Objects.equals(grouping_type, thatGroupingAsset.grouping_type) &&
                Objects.equals(category_id, thatGroupingAsset.category_id) &&
                Objects.equals(asset_association_button_text, thatGroupingAsset.asset_association_button_text) &&
                Objects.equals(asset_association_order, thatGroupingAsset.asset_association_order) &&
                Objects.equals(asset_association_asset_a_context, thatGroupingAsset.asset_association_asset_a_context) &&
                Objects.equals(asset_association_display_type, thatGroupingAsset.asset_association_display_type) &&
                Objects.equals(assets, thatGroupingAsset.assets) &&
                Objects.equals(state, thatGroupingAsset.state);
    }

    // Getters:

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return asset_association_display_type;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public int getAssetId() {
        // Same value as getId.
        return getId();
    }

    @NonNull
    public ArrayList<? extends BaseAsset> getAssets() {
        return assets;
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public String getCardLabel() {
        // A fixed label for every grouping, whatever its grouping_type.
        return "ics";
    }

    @Override
    public int getCompletionTime() {
        return completion_time;
    }

    // Inherit Javadoc.
    @Override
    public ContentValues getContentValues() {
        // Only the five API fields are added to the base values; category_id, the asset
        // association fields, assets and state are not.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("grouping_type", grouping_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("completion_time", completion_time);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_asset_description_ics;
    }

    public String getGroupingType() {
        return grouping_type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getState() {
        return state;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares, so equal objects have equal hashes;
        // changing any of them, including assets or state, changes the hash of an object already
        // stored in a hash set.
        return Objects.hash(
                super.hashCode(),
                name,
                grouping_type,
                created_at,
                updated_at,
                completion_time,
                category_id,
                asset_association_button_text,
                asset_association_order,
                asset_association_asset_a_context,
                asset_association_display_type,
                assets,
                state);
    }

    // Setters:

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        asset_association_order = assetAssociationOrder;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show through
     * getAssets.
     */
    public void setAssets(@NonNull ArrayList<? extends BaseAsset> assets) {
        this.assets = assets;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCompletionTime(int completion_time) {
        this.completion_time = completion_time;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setGroupingType(String grouping_type) {
        this.grouping_type = grouping_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Write object data to parcel.
     *
     * @param out Parcel to write to.
     * @param flags Flags associated with writing to this parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the reads in GroupingAsset(Parcel); only the base fields and these five
        // go into the parcel.
        super.writeToParcel(out, flags);
        out.writeString(name);
        out.writeString(grouping_type);
        out.writeLong(created_at);
        out.writeLong(updated_at);
        out.writeInt(completion_time);
    }

    /**
     * Reads in writeToParcel order; the category, association fields, assets and state are not in
     * the parcel, so a rebuilt object has 0, null, an empty list and 0 for them.
     */
    protected GroupingAsset(Parcel in) {
        super(in);
        name = in.readString();
        grouping_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        completion_time = in.readInt();
    }

    /**
     * Fills fields from the cursor's current row, skipping any column the projection lacks, so one
     * constructor serves the plain, category and asset association projections.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);

        // Fields for JSON parsing:
        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("grouping_type");
        if (columnIndex != -1) {
            grouping_type = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            created_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            updated_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("completion_time");
        if (columnIndex != -1) {
            completion_time = cursor.getInt(columnIndex);
        }

        // Field for ORM:
        columnIndex = cursor.getColumnIndex(CATEGORY_ID);
        // Present only with PROJECTION_CATEGORIES, where the categories id is aliased to this
        // name.
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        // Optional dynamically created columns.
        columnIndex = cursor.getColumnIndex("asset_association_button_text");
        // These names exist only as aliases in PROJECTION_ASSET_ASSOCIATION.
        if (columnIndex != -1) {
            asset_association_button_text = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_association_order");
        if (columnIndex != -1) {
            asset_association_order = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_association_asset_a_context");
        if (columnIndex != -1) {
            asset_association_asset_a_context = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_association_display_type");
        if (columnIndex != -1) {
            asset_association_display_type = cursor.getString(columnIndex);
        }
    }

    /**
     * Android uses this static CREATOR to rebuild groupings from a Parcel through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {

        @Override
        public GroupingAsset createFromParcel(Parcel in) {
            return new GroupingAsset(in);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };
}
