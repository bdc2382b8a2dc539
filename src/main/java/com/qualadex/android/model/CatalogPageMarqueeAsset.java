/*
 * Describes one marquee item on a catalog page (title, description, icon and image URLs, sort
 * position). It is kept in step across the server's "catalog_page_marquees" API, the local
 * CatalogPageMarquees table and a Parcel. Queries can use PROJECTION, the cursor constructor fills
 * whichever columns it finds, getContentValues writes them back, and the two builders produce the
 * insert or the id-based delete for a batch.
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
 * A marquee item of a catalog page.
 */
@Api(path = "catalog_page_marquees")
public class CatalogPageMarqueeAsset extends BaseAsset {

    /**
     * Qualified with the table name, so the columns stay unambiguous in a query that joins a table
     * with its own id, title or sort_order column.
     */
    public static final String[] PROJECTION = {
            "catalog_page_marquees.id",
            "catalog_page_marquees.catalog_page_id",
            "catalog_page_marquees.title",
            "catalog_page_marquees.description",
            "catalog_page_marquees.icon_url",
            "catalog_page_marquees.image_url",
            "catalog_page_marquees.sort_order" };

    @Expose
    private int catalog_page_id;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String icon_url;

    @Expose
    private String image_url;

    /**
     * Named order in the JSON but stored in the sort_order column, as both the cursor constructor
     * and getContentValues map it.
     */
    @Expose
    private int order;

    public CatalogPageMarqueeAsset() {
    }

    public CatalogPageMarqueeAsset(@NonNull Cursor cursor) {
        super(cursor);
        // A column missing from the cursor leaves its field at the default. For example, a cursor
        // without icon_url leaves icon_url null, and one without catalog_page_id leaves it 0.
        int index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) {
            catalog_page_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }
        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }
        index = cursor.getColumnIndex("icon_url");
        if (index != -1) {
            icon_url = cursor.getString(index);
        }
        index = cursor.getColumnIndex("image_url");
        if (index != -1) {
            image_url = cursor.getString(index);
        }
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("catalog_page_id", catalog_page_id);
        contentValues.put("title", title);
        contentValues.put("description", description);
        contentValues.put("icon_url", icon_url);
        contentValues.put("image_url", image_url);
        // Written under sort_order, the same name the cursor constructor reads, so the position
        // round-trips through the table.
        contentValues.put("sort_order", order);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPageMarquees.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts every current column value, the base class's included, at the URI returned by
        // DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by id alone, so the rows with this asset's id go regardless of catalog_page_id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getImageUrl() {
        return image_url;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is super, catalog_page_id, title, description, icon_url, image_url, order. The
        // Parcel constructor reads the same sequence, and any change must be made in both.
        super.writeToParcel(dest, flags);
        dest.writeInt(catalog_page_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon_url);
        dest.writeString(image_url);
        dest.writeInt(order);
    }

    protected CatalogPageMarqueeAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        title = in.readString();
        description = in.readString();
        icon_url = in.readString();
        image_url = in.readString();
        order = in.readInt();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, and
     * newArray gives a typed array of the requested size.
     */
    public static final Parcelable.Creator<CatalogPageMarqueeAsset> CREATOR = new Parcelable.Creator<CatalogPageMarqueeAsset>() {
        @Override
        public CatalogPageMarqueeAsset createFromParcel(Parcel in) {
            return new CatalogPageMarqueeAsset(in);
        }

        @Override
        public CatalogPageMarqueeAsset[] newArray(int size) {
            return new CatalogPageMarqueeAsset[size];
        }
    };
}
