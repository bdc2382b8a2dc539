/*
 * Join row linking a catalog page to a catalog section, with the section's sort position on that
 * page. The three ints flow from the Gson fields into the database through getContentValues, where
 * order is stored as sort_order, and back through the Cursor constructor, which reads the same
 * column names. writeToParcel and the Parcel constructor carry the same three ints after the
 * BaseAsset part and must keep one order. The insert and delete lists each hold one operation on
 * the sync-adapter form of the table URI.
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

@Api(path = "catalog_pages_catalog_sections")
public class CatalogPageCatalogSectionAsset extends BaseAsset {

    public static final Parcelable.Creator<CatalogPageCatalogSectionAsset> CREATOR = new Parcelable.Creator<CatalogPageCatalogSectionAsset>() {
        @Override
        public CatalogPageCatalogSectionAsset createFromParcel(Parcel source) {
            return new CatalogPageCatalogSectionAsset(source);
        }

        @Override
        public CatalogPageCatalogSectionAsset[] newArray(int size) {
            return new CatalogPageCatalogSectionAsset[size];
        }
    };

    @Expose
    private int catalog_section_id;
    @Expose
    private int catalog_page_id;
    @Expose
    private int order;

    public CatalogPageCatalogSectionAsset() {
    }

    /*
     * BaseAsset - Database Implementation
     */

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPagesCatalogSections.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        // Set individual values
        contentValues.put("catalog_section_id", catalog_section_id);
        contentValues.put("catalog_page_id", catalog_page_id);
        // Stored as sort_order, the name the Cursor constructor reads back into order.
        contentValues.put("sort_order", order);

        // Return content values
        return contentValues;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // One insert of the current content values through the sync adapter URI.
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
        // Deletes by the inherited id, so that id must already be set for the right row to match.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete content provider operation
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withSelection("id=?", new String[]{String.valueOf(id)}).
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
        parcel.writeInt(catalog_section_id);
        // After the BaseAsset data, the three ints go in this fixed order, which the Parcel
        // constructor reads back identically.
        parcel.writeInt(catalog_page_id);
        parcel.writeInt(order);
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
    public CatalogPageCatalogSectionAsset(Parcel source) {
        // Parent
        super(source);

        // Child
        catalog_section_id = source.readInt();
        // Mirrors writeToParcel: section id, page id, then order; reading in another order would
        // silently swap values.
        catalog_page_id = source.readInt();
        order = source.readInt();
    }

    /**
     * Constructor which allows for quickly initializing this object from a Database Cursor.
     *
     * @param cursor Database Cursor.
     */
    public CatalogPageCatalogSectionAsset(@NonNull Cursor cursor) {
        // Each column is read only when the cursor has it, so a narrower projection leaves the
        // missing ids and order at 0.
        super(cursor);

        // Set individual values
        int column = cursor.getColumnIndex("catalog_section_id");
        if (column != -1) {
            catalog_section_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("catalog_page_id");
        if (column != -1) {
            catalog_page_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
        }
    }

    /*
     * Getters / Setters
     */

    public int getCatalogSectionId() {
        return catalog_section_id;
    }

    public void setCatalogSectionId(int catalog_section_id) {
        this.catalog_section_id = catalog_section_id;
    }

    public int getCatalogPageId() {
        return catalog_page_id;
    }

    public void setCatalogPageId(int catalog_page_id) {
        this.catalog_page_id = catalog_page_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Object.equals()
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The getClass check means a subclass never equals this class, and the cast below relies
        // on it.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Parent
        CatalogPageCatalogSectionAsset that = (CatalogPageCatalogSectionAsset) o;

        // BaseAsset state must match before the three link fields are compared.
        if (!super.equals(o)) {
            return false;
        }

        // Child
        return catalog_section_id == that.catalog_section_id &&
                catalog_page_id == that.catalog_page_id &&
                order == that.order;
    }

    @Override
    public int hashCode() {
        // Hashes the BaseAsset hash plus the same three fields that equals compares.
        return Objects.hash(super.hashCode(), catalog_section_id, catalog_page_id, order);
    }

    /*
     * Object.toString()
     */

    @NonNull
    @Override
    public String toString() {
        // For id 3, section 5, page 2 and order 1 this yields CatalogPageCatalogSectionAsset{id=3,
        // catalog_section_id=5, catalog_page_id=2, order=1}.
        return "CatalogPageCatalogSectionAsset" + '{' +
                "id=" + id +
                ", catalog_section_id=" + catalog_section_id +
                ", catalog_page_id=" + catalog_page_id +
                ", order=" + order +
                '}';
    }
}
