/*
 * Catalog record with no columns of its own: its database values, parcel contents, cursor reading,
 * equality and hashing all come from BaseAsset, while this class supplies the catalogs content URI
 * and wraps single insert and delete operations around it. Both operations target the URI marked
 * as coming from the sync adapter, and the delete matches on the inherited id.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "catalogs")
public class CatalogAsset extends BaseAsset {

    /**
     * Goes through the Parcel constructor, which restores only the BaseAsset part because
     * writeToParcel writes nothing more.
     */
    public static final Parcelable.Creator<CatalogAsset> CREATOR = new Parcelable.Creator<CatalogAsset>() {
        @Override
        public CatalogAsset createFromParcel(Parcel source) {
            return new CatalogAsset(source);
        }

        @Override
        public CatalogAsset[] newArray(int size) {
            return new CatalogAsset[size];
        }
    };

    public CatalogAsset() {
    }

    /*
     * BaseAsset - Database Implementation
     */

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Catalogs.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // No catalog-specific columns are added, so an insert stores only what BaseAsset puts in.
        ContentValues contentValues = super.getContentValues();

        // Return content values
        return contentValues;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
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
        // Returns one delete operation selecting the row whose id equals this catalog's id.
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
    public CatalogAsset(Parcel source) {
        // Parent
        super(source);
    }

    /**
     * Constructor which allows for quickly initializing this object from a Database Cursor.
     *
     * @param cursor Database Cursor.
     */
    public CatalogAsset(@NonNull Cursor cursor) {
        super(cursor);
    }

    /**
     * Object.equals()
     */

    @Override
    public boolean equals(Object o) {
        // Equality and hashing depend only on BaseAsset state, since this class has no fields to
        // compare.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /*
     * Object.toString()
     */

    @NonNull
    @Override
    public String toString() {
        // Prints only the id, for example CatalogAsset{id=7} for id 7.
        return "CatalogAsset" + '{' +
                "id=" + id +
                '}';
    }
}
