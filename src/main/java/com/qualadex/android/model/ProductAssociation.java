/*
 * Holds a category id, an asset id and asset type, a sort position, a visibility flag and two
 * timestamps, and moves them between three forms: a database Cursor row, a Parcel, and
 * ContentValues for ContentProvider batch operations. The Cursor constructor and getContentValues
 * use the same column names, so a row inserted from getContentValues reads back through the Cursor
 * constructor. writeToParcel and the Parcel constructor must keep one field sequence, each after
 * the superclass data. Insert and delete operations both target getDatabaseUri, passed through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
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

@Api(path="product_associations", limit=5000)
public class ProductAssociation extends BaseAsset {

    /* Fields. */
    @Expose
    private int category_id;
    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    /**
     * The Java field is named order, but the database column it maps to is sort_order, in both the
     * Cursor constructor and getContentValues.
     */
    @Expose
    private int order;
    /**
     * Parcelled as an int, 1 for true and 0 for false.
     */
    @Expose
    private boolean visibility;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Constructor for object deserialization.
     */
    public ProductAssociation() {
        super();
    }

    /**
     * Constructor for creating from a Cursor.
     *
     * @param cursor The Cursor pointing to a row in the database result set.
     */
    public ProductAssociation(final Cursor cursor) {
        // The superclass reads its own columns first. Each column here is looked up by name, and
        // getColumnIndex returns -1 when the result set lacks it. In that case the field keeps its
        // Java default (0, null or false), so a projection with only some columns still builds an
        // object.
        super(cursor);

        int columnIndex;
        columnIndex = cursor.getColumnIndex("category_id");
        if(columnIndex != -1) {
            this.category_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_id");
        if(columnIndex != -1) {
            this.asset_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_type");
        if(columnIndex != -1) {
            this.asset_type = cursor.getString(columnIndex);
        }
        // Reads the order field from column sort_order. A lookup of "order" would find nothing and
        // leave the field at 0.
        columnIndex = cursor.getColumnIndex("sort_order");
        if(columnIndex != -1) {
            this.order = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("visibility");
        if(columnIndex != -1) {
            // Only the stored value 1 counts as visible, so 0, or any other number such as 2,
            // gives false.
            this.visibility = cursor.getInt(columnIndex) == 1 ? true : false;
        }
        columnIndex = cursor.getColumnIndex("created_at");
        if(columnIndex != -1) {
            this.created_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("updated_at");
        if(columnIndex != -1) {
            this.updated_at = cursor.getLong(columnIndex);
        }
    }

    /**
     * Constructor for creating from a Parcel.
     *
     * @param parcel The Parcel containing the parcelable data in the order defined in writeToParcel.
     */
    public ProductAssociation(final Parcel parcel) {
        // Reads must run in exactly the sequence writeToParcel writes, after the superclass's own
        // reads. Reordering either side shifts every later value, for example putting asset_id
        // into category_id.
        super(parcel);

        this.category_id = parcel.readInt();
        this.asset_id = parcel.readInt();
        this.asset_type = parcel.readString();
        this.order = parcel.readInt();
        // Reverses the 1/0 encoding used in writeToParcel.
        this.visibility = (parcel.readInt() == 1) ? true : false;
        this.created_at = parcel.readLong();
        this.updated_at = parcel.readLong();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches on the inherited id alone. For id 42 the selection is "id=?" with args {"42"},
        // so every row with that id is removed.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts the full set from getContentValues, the superclass columns included, as one
        // operation.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        // The superclass fields must also be equal, which keeps equals consistent with hashCode,
        // since that also folds in super.hashCode().
        if(!super.equals(o)) return false;
        ProductAssociation that = (ProductAssociation) o;
        // Primitives compare with ==, while asset_type uses Objects.equals, so two null types
        // count as equal.
        return category_id == that.category_id &&
                asset_id == that.asset_id &&
                order == that.order &&
                visibility == that.visibility &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(asset_type, that.asset_type);
    }

    /**
     * Returns an ID of an asset that is associated with a product.
     *
     * @return The ID of an asset that is associated with a product.
     */
    public int getAssetId() {
        return this.asset_id;
    }
    public void setAssetId(int asset_id) {
        this.asset_id = asset_id;
    }

    public String getAssetType() {
    return this.asset_type;
}

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    /**
     * Returns an ID of a category that is associated with a product.
     *
     * @return The ID of a category that is associated with a product.
     */
    public int getCategoryId() {
        return this.category_id;
    }
    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values so that the base columns go into the same insert as
        // the fields below.
        final ContentValues contentValues = super.getContentValues();
        contentValues.put("category_id", this.category_id);
        contentValues.put("asset_id", this.asset_id);
        contentValues.put("asset_type", this.asset_type);
        // Written under sort_order to match the column the Cursor constructor reads.
        contentValues.put("sort_order", this.order);
        // Stored as a Boolean value, which the Cursor constructor reads back with getInt and
        // compares to 1.
        contentValues.put("visibility", this.visibility);
        contentValues.put("created_at", this.created_at);
        contentValues.put("updated_at", this.updated_at);
        return contentValues;
    }

    public long getCreatedAt() {
        return this.created_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    @Override
    public Uri getDatabaseUri() {
        // The single table URI behind both the insert and the delete operations.
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getUpdatedAt() {
        return this.updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean getVisibility() {
        return this.visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, plus the superclass hash, so equal objects
        // give equal hashes.
        return Objects.hash(
                super.hashCode(),
                category_id,
                asset_id,
                asset_type,
                order,
                visibility,
                created_at,
                updated_at
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(parcel) before
        // reading these fields.
        super.writeToParcel(dest, flags);

        dest.writeInt(this.category_id);
        dest.writeInt(this.asset_id);
        // writeString accepts null, so a missing asset_type survives the round trip as null.
        dest.writeString(this.asset_type);
        dest.writeInt(this.order);
        // Encodes the boolean as 1 or 0, since readInt() == 1 restores it.
        dest.writeInt(this.visibility ? 1 : 0);
        dest.writeLong(this.created_at);
        dest.writeLong(this.updated_at);
    }

    /* Required CREATOR field. */
    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {

        public ProductAssociation createFromParcel(final Parcel source) {
            // Delegates to the public Parcel constructor, which reads in writeToParcel's sequence.
            return new ProductAssociation(source);
        }

        public ProductAssociation[] newArray(final int size) {
            return new ProductAssociation[size];
        }
    };
}
