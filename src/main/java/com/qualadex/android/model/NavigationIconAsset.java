/*
 * Holds a navigation icon's name and URL and converts it between Cursor rows, ContentValues,
 * sync-adapter insert and delete operations, and Parcels. Each conversion handles BaseAsset's
 * fields first, then name, then url.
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

/**
 * An icon of the navigation items.
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private String url;

    public NavigationIconAsset() {
    }

    /**
     * Reads name and url only when their columns are present (index not -1); a missing column
     * leaves its field null. The cursor must already be on a row.
     */
    public NavigationIconAsset(@NonNull Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("url");
        if (index != -1) {
            url = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Writes name and url under the same keys the Cursor constructor reads, after the base
        // values.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("url", url);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert holding the full row on the sync-adapter form of the content URI, returned as
        // a list so callers can batch it.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes rows whose id column equals the inherited id; for id 6 the selection id=? gets
        // the argument "6".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is written before url, matching the read order in the Parcel constructor; swapping
        // either side would swap the two strings.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(url);
    }

    protected NavigationIconAsset(Parcel in) {
        super(in);
        name = in.readString();
        url = in.readString();
    }

    /**
     * Parcelable factory that rebuilds instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel in) {
            return new NavigationIconAsset(in);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };
}
