/*
 * Represents one section of a catalog, built from a database cursor row, from a parcel or through
 * setters, and turned back into content provider insert or delete operations for the catalog
 * sections table. The cursor constructor, the parcel constructor and getContentValues each handle
 * the base class first and then catalog_id, order and title. writeToParcel and the parcel
 * constructor must keep that same field order. The list of page assets lives only in memory: it is
 * not stored in the database, not parceled, and not compared by equals or hashCode.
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

@Api(path = "catalog_sections")
public class CatalogSectionAsset extends BaseAsset {

    @Expose
    private int catalog_id;

    @Expose
    private int order;

    @Expose
    private String title;

    /**
     * Starts as an empty list, so the getter returns null only if the setter was given null. The
     * getter hands out this same list, so a caller who adds to it changes this section.
     */
    private ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();

    public CatalogSectionAsset() {
        super();
    }

    /**
     * Each column is read only when the cursor has it, so a projection that leaves a column out
     * keeps that field at its default of 0 or null.
     */
    public CatalogSectionAsset(Cursor cursor) {
        super(cursor);
        int column;

        // catalog_id
        column = cursor.getColumnIndex("catalog_id");
        if (column != -1) {
            catalog_id = cursor.getInt(column);
        }

        // order
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
        }

        // title
        column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
    }

    /**
     * Builds a one-operation list that deletes the row whose id equals this asset's id. As in the
     * insert, the table URI from getDatabaseUri is first passed through
     * DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete CatalogSection
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert CatalogSection
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because the exact classes are compared, a subclass instance is never equal to a plain
        // CatalogSectionAsset, even when every field matches.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) return false;
        CatalogSectionAsset that = (CatalogSectionAsset) obj;
        return catalog_id == that.catalog_id && order == that.order
                && Objects.equals(title, that.title);
    }

    public int getCatalogId() {
        return catalog_id;
    }

    public ArrayList<CatalogPageAsset> getCatalogPageAssets() {
        return catalogPageAssets;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("catalog_id", catalog_id);
        values.put("sort_order", order);
        values.put("title", title);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogSections.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, plus the base hash.
        return Objects.hash(super.hashCode(), catalog_id, order, title);
    }

    public void setCatalogId(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public void setCatalogPageAssets(ArrayList<CatalogPageAsset> catalogPageAssets) {
        this.catalogPageAssets = catalogPageAssets;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public String toString() {
        return "CatalogSectionAsset{" +
                "id=" + id +
                ", catalog_id=" + catalog_id +
                ", order=" + order +
                ", title='" + title + '\'' +
                ", catalogPageAssets=" + catalogPageAssets +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, then catalog_id, order and
     * title. The page list is not read, so it is empty after unparceling.
     */
    public CatalogSectionAsset(Parcel in) {
        super(in);
        catalog_id = in.readInt();
        order = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_id);
        dest.writeInt(order);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<CatalogSectionAsset> CREATOR = new Parcelable.Creator<CatalogSectionAsset>() {
        @Override
        public CatalogSectionAsset createFromParcel(Parcel in) {
            return new CatalogSectionAsset(in);
        }

        @Override
        public CatalogSectionAsset[] newArray(int size) {
            return new CatalogSectionAsset[size];
        }
    };
}
