/*
 * Holds a promoted app's icon URL, promotional image URL and call-to-action link, and converts it
 * between Cursor rows, ContentValues, sync-adapter insert and delete operations, and Parcels. Each
 * conversion lets BaseAsset handle its fields first. Unlike the other assets shown here, the class
 * has no @Api annotation.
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
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Another app promoted by this one; part of the {@link AppAsset}.
 */
public class CrossSellAsset extends BaseAsset {

    /**
     * Each of the three link strings stays null when read from a Cursor that lacks its column.
     */
    @Expose
    private String app_icon_url;

    @Expose
    private String app_promotional_image_url;

    @Expose
    private String cta_link;

    public CrossSellAsset() {
    }

    /**
     * Copies a column only if getColumnIndex finds it, so a cursor with only some of the three URL
     * columns leaves the rest null. The cursor must already be on a row.
     */
    public CrossSellAsset(@NonNull Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("app_icon_url");
        if (index != -1) {
            app_icon_url = cursor.getString(index);
        }
        index = cursor.getColumnIndex("app_promotional_image_url");
        if (index != -1) {
            app_promotional_image_url = cursor.getString(index);
        }
        index = cursor.getColumnIndex("cta_link");
        if (index != -1) {
            cta_link = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Base values first, then the three link columns; null links are stored as SQL NULL.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("app_icon_url", app_icon_url);
        contentValues.put("app_promotional_image_url", app_promotional_image_url);
        contentValues.put("cta_link", cta_link);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CrossSells.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert on the sync-adapter form of the content URI, returned as a list so
        // callers can batch it.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the inherited id; for id 8 the selection is id=? with the argument "8".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    public String getCtaLink() {
        return cta_link;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written in the order the Parcel constructor reads them; if that
        // order changes, the URLs come back in the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeString(app_icon_url);
        dest.writeString(app_promotional_image_url);
        dest.writeString(cta_link);
    }

    protected CrossSellAsset(Parcel in) {
        super(in);
        app_icon_url = in.readString();
        app_promotional_image_url = in.readString();
        cta_link = in.readString();
    }

    /**
     * Parcelable factory that rebuilds instances and arrays through the protected constructor.
     */
    public static final Parcelable.Creator<CrossSellAsset> CREATOR = new Parcelable.Creator<CrossSellAsset>() {
        @Override
        public CrossSellAsset createFromParcel(Parcel in) {
            return new CrossSellAsset(in);
        }

        @Override
        public CrossSellAsset[] newArray(int size) {
            return new CrossSellAsset[size];
        }
    };
}
