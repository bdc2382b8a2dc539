/*
 * Maps an asset association between JSON, the local content provider and parcels; it links asset
 * A, in a given context, to asset B, with button text, sort order and display type. Rows come back
 * through the Cursor constructor, which reads only the columns a projection supplies, including
 * the joined state alias. Writes are a single insert of getContentValues, and removal is a single
 * delete by id. Adding a persisted field means updating equals, hashCode, getContentValues,
 * writeToParcel and both constructors together.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    @Expose
    private int asset_a_id;
    @Expose
    private String asset_a_type;
    @Expose
    private String asset_a_context;
    @Expose
    private int asset_b_id;
    @Expose
    private String asset_b_type;
    @Expose
    private String asset_b_context;
    @Expose
    private String button_text;
    /**
     * Both timestamps are longs copied unchanged into the database and parcel; no unit conversion
     * happens here.
     */
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    /**
     * The JSON field order is stored in and read from the sort_order column, both in
     * getContentValues and in the Cursor constructor.
     */
    @Expose
    private int order;
    @Expose
    private String display_type;

    private String state;

    /**
     * Columns are qualified with the asset_associations table name so they stay unambiguous in
     * joined queries. sort_order keeps its column name, which the Cursor constructor maps to
     * order.
     */
    public static final String[] PROJECTION_SORT_GROUPINGS = new String[]{
            "asset_associations.id",
            "asset_associations.asset_a_id",
            "asset_associations.asset_b_id",
            "asset_associations.sort_order"
    };

    /**
     * The state column is aliased to asset_association_states_state, the exact name the Cursor
     * constructor looks up; renaming either side leaves state null without an error. This
     * projection has no asset_a columns, so rows read with it keep defaults for those fields.
     */
    public static final String[] PROJECTION_ASSETS_WITH_STATES = new String[]{
            "asset_associations.id",
            "asset_associations.asset_b_id",
            "asset_associations.asset_b_type",
            "asset_associations.button_text",
            "asset_association_states.state AS asset_association_states_state"
    };

    public AssetAssociation() {

    }

    /**
     * Returns a single delete on the association URI, after
     * DatabaseContractHelper.setUriAsCalledFromSyncAdapter, matching the id column against the
     * inherited id.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * An association has no child rows, so the returned list always holds exactly one insert.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        operations.add(ContentProviderOperation.newInsert(uri)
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

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AssetAssociation that = (AssetAssociation) o;

        // Compares every persisted field plus the base class's equality; two associations that
        // differ only in state are equal.
        return asset_a_id == that.asset_a_id &&
                asset_b_id == that.asset_b_id &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                order == that.order &&
                Objects.equals(asset_a_type, that.asset_a_type) &&
                Objects.equals(asset_a_context, that.asset_a_context) &&
                Objects.equals(asset_b_type, that.asset_b_type) &&
                Objects.equals(asset_b_context, that.asset_b_context) &&
                Objects.equals(button_text, that.button_text) &&
                Objects.equals(display_type, that.display_type);
    }

    public String getAssetAContext() {
        return asset_a_context;
    }

    public int getAssetAId() {
        return asset_a_id;
    }

    public String getAssetAType() {
        return asset_a_type;
    }

    public String getAssetBContext() {
        return asset_b_context;
    }

    public int getAssetBId() {
        return asset_b_id;
    }

    public String getAssetBType() {
        return asset_b_type;
    }

    public String getButtonText() {
        return button_text;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("button_text", button_text);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("sort_order", order);
        values.put("display_type", display_type);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    /**
     * The DisplayType annotation is checked only by lint; a value read from JSON or a cursor is
     * not validated at runtime and may fall outside that set.
     */
    @AssetAssociable.DisplayType
    public String getDisplayType() {
        return display_type;
    }

    public int getOrder() {
        return order;
    }

    public String getState() {
        return state;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal associations always share a hash
        // code.
        return Objects.hash(super.hashCode(), asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context, button_text, created_at, updated_at, order, display_type);
    }

    public void setAssetAContext(String asset_a_context) {
        this.asset_a_context = asset_a_context;
    }

    public void setAssetAId(int asset_a_id) {
        this.asset_a_id = asset_a_id;
    }

    public void setAssetAType(String asset_a_type) {
        this.asset_a_type = asset_a_type;
    }

    public void setAssetBContext(String asset_b_context) {
        this.asset_b_context = asset_b_context;
    }

    public void setAssetBId(int asset_b_id) {
        this.asset_b_id = asset_b_id;
    }

    public void setAssetBType(String asset_b_type) {
        this.asset_b_type = asset_b_type;
    }

    public void setButtonText(String button_text) {
        this.button_text = button_text;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setDisplayType(@AssetAssociable.DisplayType String display_type) {
        this.display_type = display_type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class state is written first, then these fields in a fixed sequence that the
        // Parcel constructor must mirror field for field.
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(button_text);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(order);
        dest.writeString(display_type);
    }

    /**
     * Columns are skipped when getColumnIndex returns -1, so one constructor serves both
     * projections and full-row queries. Missing ints and longs stay 0, and missing strings stay
     * null.
     */
    public AssetAssociation(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("asset_a_id");
        if (columnIndex != -1) {
            asset_a_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_a_type");
        if (columnIndex != -1) {
            asset_a_type = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_a_context");
        if (columnIndex != -1) {
            asset_a_context = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_b_id");
        if (columnIndex != -1) {
            asset_b_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_b_type");
        if (columnIndex != -1) {
            asset_b_type = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_b_context");
        if (columnIndex != -1) {
            asset_b_context = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("button_text");
        if (columnIndex != -1) {
            button_text = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            created_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            updated_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            order = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("display_type");
        if (columnIndex != -1) {
            display_type = cursor.getString(columnIndex);
        }
        // PROJECTION_ASSETS_WITH_STATES supplies this column through its alias; other projections
        // leave state null.
        columnIndex = cursor.getColumnIndex("asset_association_states_state");
        if (columnIndex != -1) {
            state = cursor.getString(columnIndex);
        }
    }

    public AssetAssociation(Parcel in) {
        super(in);
        // Read in the same order as writeToParcel() writes.
        asset_a_id = in.readInt();
        asset_a_type = in.readString();
        asset_a_context = in.readString();
        asset_b_id = in.readInt();
        asset_b_type = in.readString();
        asset_b_context = in.readString();
        button_text = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        order = in.readInt();
        display_type = in.readString();
    }

    /**
     * Android's Parcelable contract requires this CREATOR, which rebuilds instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {

        @Override
        public AssetAssociation createFromParcel(Parcel in) {
            return new AssetAssociation(in);
        }

        @Override
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };
}
