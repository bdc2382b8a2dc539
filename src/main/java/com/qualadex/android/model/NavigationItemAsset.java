/*
 * Models one navigation item and carries it between Gson-exposed fields, database rows, parcels
 * and in-memory copies. Exposed fields go to the navigation items content URI through
 * getContentValues and come back through the Cursor constructor. The field order is stored under
 * the column "sort_order". Besides the exposed fields, the item holds fields that never reach the
 * database: an extras Bundle, a source string, purchased and total asset counts, and a list of
 * assets. The parcel form carries only part of the state, and the copy constructor gives the copy
 * its own Bundle and list.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    /**
     * Rebuilds items through the Parcel constructor, which reads fields in the order writeToParcel
     * writes them.
     */
    @NonNull
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {

        @Override
        @NonNull
        public NavigationItemAsset createFromParcel(@NonNull Parcel in) {
            return new NavigationItemAsset(in);
        }

        @Override
        @NonNull
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String active_name;

    @Expose
    private int resource_id;

    @Expose
    private int navigation_icon_id;

    @Expose
    private int active_navigation_icon_id;

    /**
     * Holds "internal_undefined" until a constructor, the setter or a present
     * "navigation_destination" cursor column replaces it.
     */
    @Expose
    private String navigation_destination = "internal_undefined";

    @Expose
    private int navigation_group_id;

    /**
     * Stored and read under the column "sort_order", not "order".
     */
    @Expose
    private int order;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private String theme_color_key;

    // Non-API properties.
    @SuppressWarnings("NullableProblems")
    @NonNull
    private Bundle extraBundle = new Bundle(); // For outside use.
    private String extraSource; // For outside use.

    /**
     * These two counts are set together by setAssetCounts or one at a time by their setters. They
     * take part in equals and in the parcel, but not in the database.
     */
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    /**
     * setAssets stores the caller's list reference and getAssets returns it as is, so changes made
     * through either are seen by both. This list is neither parceled nor stored.
     */
    private ArrayList<? extends BaseAsset> assets = new ArrayList<>();

    public NavigationItemAsset() {
        super();
    }

    /**
     * Sets only the resource id and destination; every other field keeps its default.
     */
    public NavigationItemAsset(int resourceId, String navigationDestination) {
        this();

        resource_id = resourceId;
        navigation_destination = navigationDestination;
    }

    /**
     * Copies every field of this class plus the inherited id and purchased flag. The Bundle and
     * the assets list are rebuilt rather than shared.
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset navigationItemAsset) {
        this();
        setPurchased(navigationItemAsset.isPurchased());
        id = navigationItemAsset.id;
        name = navigationItemAsset.name;
        active_name = navigationItemAsset.active_name;
        navigation_icon_id = navigationItemAsset.navigation_icon_id;
        active_navigation_icon_id = navigationItemAsset.active_navigation_icon_id;
        resource_id = navigationItemAsset.resource_id;
        navigation_destination = navigationItemAsset.navigation_destination;
        navigation_group_id = navigationItemAsset.navigation_group_id;
        order = navigationItemAsset.order;
        created_at = navigationItemAsset.created_at;
        updated_at = navigationItemAsset.updated_at;
        theme_color_key = navigationItemAsset.theme_color_key;
        // The new Bundle holds the same mappings in a separate container, so putting or removing
        // keys on the copy leaves the source's Bundle unchanged; the values inside are still
        // shared.
        extraBundle = new Bundle(navigationItemAsset.extraBundle);
        extraSource = navigationItemAsset.extraSource;
        purchasedAssetsCount = navigationItemAsset.purchasedAssetsCount;
        totalAssetsCount = navigationItemAsset.totalAssetsCount;
        // The copy gets a new list holding the same asset objects, so adding to or removing from
        // one list does not affect the other.
        assets = new ArrayList<>(navigationItemAsset.assets);
    }

    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes only rows whose id matches this item's id, passed as a bound string argument.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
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
        NavigationItemAsset asset = (NavigationItemAsset) o;
        return resource_id == asset.resource_id &&
                Objects.equals(navigation_destination, asset.navigation_destination) &&
                purchasedAssetsCount == asset.purchasedAssetsCount &&
                totalAssetsCount == asset.totalAssetsCount;
    }

    public String getActiveName() {
        return active_name;
    }

    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    @NonNull
    public ArrayList<? extends BaseAsset> getAssets() {
        return assets;
    }

    @Override
    @NonNull
    public ContentValues getContentValues() {
        // Adds eleven columns to the base values; order goes under "sort_order". The extras,
        // counts and assets are left out.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", order);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        values.put("theme_color_key", theme_color_key);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    @NonNull
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    @NonNull
    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public String getExtraSource() {
        return extraSource;
    }

    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public int getOrder() {
        return order;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public int getResourceId() {
        return resource_id;
    }

    public String getThemeColorKey() {
        return theme_color_key;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, resource_id,
                navigation_destination, extraBundle, extraSource, assets);
    }

    public void setActiveName(String name) {
        active_name = name;
    }

    public void setActiveNavigationIconId(int iconId) {
        active_navigation_icon_id = iconId;
    }

    /**
     * Sets both counts in one call.
     */
    public void setAssetCounts(int purchased, int totalCount) {
        purchasedAssetsCount = purchased;
        totalAssetsCount = totalCount;
    }

    public void setAssets(@NonNull ArrayList<? extends BaseAsset> assetsList) {
        assets = assetsList;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setExtraSource(String source) {
        extraSource = source;
    }

    public void setName(String itemName) {
        name = itemName;
    }

    public void setNavigationDestination(String destination) {
        navigation_destination = destination;
    }

    public void setNavigationGroupId(int groupId) {
        navigation_group_id = groupId;
    }

    public void setNavigationIconId(int iconId) {
        navigation_icon_id = iconId;
    }

    public void setOrder(int itemOrder) {
        order = itemOrder;
    }

    public void setPurchasedAssetsCount(int count) {
        purchasedAssetsCount = count;
    }

    public void setResourceId(int newResourceId) {
        resource_id = newResourceId;
    }
    public void setThemeColorKey(String newKey) {
        theme_color_key = newKey;
    }

    public void setTotalAssetsCount(int count) {
        totalAssetsCount = count;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Writes the base class first, then eight fields in this order; the Parcel constructor
        // must match it. active_name, the icon ids, navigation_group_id, order, the timestamps and
        // assets are not written, so an item rebuilt from a parcel has their defaults.
        super.writeToParcel(out, flags);

        out.writeString(name);
        out.writeInt(resource_id);
        out.writeString(navigation_destination);
        out.writeString(theme_color_key);
        out.writeString(extraSource);
        out.writeInt(purchasedAssetsCount);
        out.writeInt(totalAssetsCount);
        out.writeBundle(extraBundle);
    }

    /**
     * Reads each column only if the query selected it; absent columns leave the defaults,
     * including "internal_undefined" for the destination. The order field comes from "sort_order".
     */
    public NavigationItemAsset(@NonNull Cursor cursor) {
        super(cursor);

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int activeNameIndex = cursor.getColumnIndex("active_name");
        if (activeNameIndex != -1) {
            active_name = cursor.getString(activeNameIndex);
        }

        int navigationIconIdIndex = cursor.getColumnIndex("navigation_icon_id");
        if (navigationIconIdIndex != -1) {
            navigation_icon_id = cursor.getInt(navigationIconIdIndex);
        }

        int activeNavigationIconIdIndex = cursor.getColumnIndex("active_navigation_icon_id");
        if (activeNavigationIconIdIndex != -1) {
            active_navigation_icon_id = cursor.getInt(activeNavigationIconIdIndex);
        }

        int resourceIdIndex = cursor.getColumnIndex("resource_id");
        if (resourceIdIndex != -1) {
            resource_id = cursor.getInt(resourceIdIndex);
        }

        int navigationDestinationIndex = cursor.getColumnIndex("navigation_destination");
        if (navigationDestinationIndex != -1) {
            navigation_destination = cursor.getString(navigationDestinationIndex);
        }

        int navigationGroupIdIndex = cursor.getColumnIndex("navigation_group_id");
        if (navigationGroupIdIndex != -1) {
            navigation_group_id = cursor.getInt(navigationGroupIdIndex);
        }

        int sortOrderIndex = cursor.getColumnIndex("sort_order");
        if (sortOrderIndex != -1) {
            order = cursor.getInt(sortOrderIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }

        int themeColorKeyIndex = cursor.getColumnIndex("theme_color_key");
        if (themeColorKeyIndex != -1) {
            theme_color_key = cursor.getString(themeColorKeyIndex);
        }

    }

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public NavigationItemAsset(@NonNull Parcel in) {
        super(in);

        name = in.readString();
        resource_id = in.readInt();
        navigation_destination = in.readString();
        theme_color_key = in.readString();
        extraSource = in.readString();
        purchasedAssetsCount = in.readInt();
        totalAssetsCount = in.readInt();
        // Passing this class's loader lets the Bundle unmarshal any Parcelable values stored in
        // it.
        extraBundle = in.readBundle(this.getClass().getClassLoader());
    }
}
