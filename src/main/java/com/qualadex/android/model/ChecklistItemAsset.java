/*
 * Represents one checklist item that can be built from a database cursor row, passed between
 * Android components as a Parcel, serialized by Gson through its @Expose fields, and turned into
 * content-provider operations. When the cursor comes from the joined projection, the cursor
 * constructor also fills a nested NavigationItemAsset from aliased navigation_items columns.
 * Insert and delete each produce a single operation on a sync-adapter URI. ChecklistAsset sets
 * checklist_id before it requests the insert operation.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

public class ChecklistItemAsset extends BaseAsset {

    /**
     * Aliases that keep the navigation_items columns apart from checklist_items.id. The cursor
     * constructor reads them back by these names. This first alias has the same text as the item's
     * own navigation_item_id column.
     */
    private static final String NAVIGATION_ITEM_ID = "navigation_item_id";

    private static final String NAVIGATION_ITEM_RESOURCE_ID = "navigation_item_resource_id";

    private static final String NAVIGATION_ITEM_NAVIGATION_DESTINATION = "navigation_item_navigation_destination";

    /**
     * Selects item columns together with the matching navigation item's columns, which the cursor
     * constructor copies into navigationItemAsset.
     */
    public static final String[] PROJECTION = {
        // Prefixed, to avoid ambiguity, and can be used for certain calls when necessary.
        "checklist_items.id",
        "checklist_items.display_name",
        "checklist_items.action",
        "navigation_items.id AS " + NAVIGATION_ITEM_ID,
        "navigation_items.resource_id AS " + NAVIGATION_ITEM_RESOURCE_ID,
        "navigation_items.navigation_destination AS " + NAVIGATION_ITEM_NAVIGATION_DESTINATION
    };

    public static final Parcelable.Creator<ChecklistItemAsset> CREATOR =
            new Parcelable.Creator<ChecklistItemAsset>() {

                @Override
                public ChecklistItemAsset createFromParcel(Parcel source) {
                    return new ChecklistItemAsset(source);
                }

                @Override
                public ChecklistItemAsset[] newArray(int size) {
                    return new ChecklistItemAsset[size];
                }

            };

    @Expose
    private int checklist_id;

    @Expose
    private String display_name;

    @Expose
    private String action;

    @Expose
    private int value;

    /**
     * The item's own foreign-key column, which is the only navigation value written by
     * getContentValues. navigationItemAsset is only filled for display.
     */
    @Expose
    private int navigation_item_id;

    @Expose
    private int sort_order;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Created empty so the cursor constructor can call setters on it without a null check. After
     * unparceling it holds whatever was written, which is null if null was set.
     */
    private NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

    public ChecklistItemAsset() {
        super();
    }

    /**
     * Same pattern as the other fields: a column is read only when getColumnIndex finds it, so
     * partial projections leave defaults in place.
     */
    public ChecklistItemAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("checklist_id");
        if (index != -1) {
            checklist_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("action");
        if (index != -1) {
            action = cursor.getString(index);
        }

        index = cursor.getColumnIndex("value");
        if (index != -1) {
            value = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("navigation_item_id");
        if (index != -1) {
            navigation_item_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            sort_order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        // NAVIGATION_ITEM_ID has the same text as the column read for navigation_item_id above.
        // One aliased cursor column therefore fills both that field and the id of
        // navigationItemAsset.
        index = cursor.getColumnIndex(NAVIGATION_ITEM_ID);
        if (index != -1) {
            navigationItemAsset.setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(NAVIGATION_ITEM_RESOURCE_ID);
        if (index != -1) {
            navigationItemAsset.setResourceId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(NAVIGATION_ITEM_NAVIGATION_DESTINATION);
        if (index != -1) {
            navigationItemAsset.setNavigationDestination(cursor.getString(index));
        }
    }

    /**
     * Fields are read in the same order writeToParcel writes them. If one side's order changes
     * without the other, every later field is misread.
     */
    public ChecklistItemAsset(Parcel source) {
        super(source);

        checklist_id = source.readInt();
        display_name = source.readString();
        action = source.readString();
        value = source.readInt();
        navigation_item_id = source.readInt();
        sort_order = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
        navigationItemAsset = source.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Includes navigationItemAsset. Two objects for the same row, one loaded with the joined
     * projection and one without, can therefore compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ChecklistItemAsset that = (ChecklistItemAsset) o;
        return checklist_id == that.checklist_id &&
                value == that.value &&
                navigation_item_id == that.navigation_item_id &&
                sort_order == that.sort_order &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(action, that.action) &&
                Objects.equals(navigationItemAsset, that.navigationItemAsset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), checklist_id, display_name, action, value, navigation_item_id,
                sort_order, created_at, updated_at, navigationItemAsset);
    }

    public String getAction() {
        return action;
    }

    public int getChecklistId() {
        return checklist_id;
    }

    /**
     * Only the item's own columns are added; navigationItemAsset is not stored through this row.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("checklist_id", checklist_id);
        values.put("display_name", display_name);
        values.put("action", action);
        values.put("value", value);
        values.put("navigation_item_id", navigation_item_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistItems.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public NavigationItemAsset getNavigationItemAsset() {
        return navigationItemAsset;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getValue() {
        return value;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setChecklistId(int checklistId) {
        this.checklist_id = checklistId;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setNavigationItemAsset(NavigationItemAsset navigationItemAsset) {
        this.navigationItemAsset = navigationItemAsset;
    }

    public void setNavigationItemId(int navigationItemId) {
        this.navigation_item_id = navigationItemId;
    }

    public void setSortOrder(int sortOrder) {
        this.sort_order = sortOrder;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Must match the read order of the Parcel constructor field for field, including the nested
     * navigation item written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(checklist_id);
        dest.writeString(display_name);
        dest.writeString(action);
        dest.writeInt(value);
        dest.writeInt(navigation_item_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeParcelable(navigationItemAsset, flags);
    }

    /**
     * Deletes just this row by id. ChecklistAsset's delete operation removes all of a checklist's
     * items by checklist_id instead.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete checklist item.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * Uses whatever checklist_id is currently set. ChecklistAsset.createInsertDatabaseOperations
     * sets it before calling this, and otherwise it stays 0 unless a cursor, parcel or setter
     * supplied it.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Create checklist item.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

}
