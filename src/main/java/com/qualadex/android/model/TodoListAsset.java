/*
 * Models one to-do list row and converts it between four forms: a database Cursor, a Parcel,
 * ContentValues and ContentProviderOperations. Each constructor and writer first hands off to
 * BaseAsset for the shared part, then handles display_name, type, max_active_todo_list_items and
 * enabled. The Cursor constructor reads columns by the names in PROJECTION. getContentValues
 * writes the same columns under unqualified keys. The two create…Operations methods wrap those
 * values, or the inherited id, in a single insert or delete aimed at getDatabaseUri. The Parcel
 * constructor and writeToParcel must keep the same field order.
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

@Api(path = "todo_lists")
public class TodoListAsset extends BaseAsset {
    /**
     * Columns are table-qualified to match the names the Cursor constructor looks up; a query
     * built from another projection leaves unmatched fields at their defaults.
     */
    public static final String[] PROJECTION = new String[]{
        "todo_lists.id",
        "todo_lists.display_name",
        "todo_lists.type",
        "todo_lists.max_active_todo_list_items",
        "todo_lists.enabled"
    };

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor, so it depends
     * on that constructor's read order.
     */
    public static final Parcelable.Creator<TodoListAsset> CREATOR = new Parcelable.Creator<TodoListAsset>() {
        @Override
        public TodoListAsset createFromParcel(Parcel in) {
            return new TodoListAsset(in);
        }

        @Override
        public TodoListAsset[] newArray(int size) {
            return new TodoListAsset[size];
        }
    };

    @Expose
    private String display_name;
    @Expose
    private String type;
    @Expose
    private int max_active_todo_list_items;
    @Expose
    private boolean enabled;

    public TodoListAsset() {
        super();
    }

    /**
     * Each column is optional: getColumnIndex returns -1 when a column is absent, and that field
     * keeps its Java default (null, 0 or false).
     */
    public TodoListAsset(final Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("todo_lists.display_name");
        if (columnIndex != -1) {
            display_name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_lists.type");
        if (columnIndex != -1) {
            type = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_lists.max_active_todo_list_items");
        if (columnIndex != -1) {
            max_active_todo_list_items = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_lists.enabled");
        if (columnIndex != -1) {
            // enabled is stored as an integer and only 1 maps to true, so 0, 2 or any other stored
            // value reads as false.
            enabled = cursor.getInt(columnIndex) == 1;
        }
    }

    /**
     * Reads after the base class in exactly the order writeToParcel writes; reordering either side
     * shifts every later value. enabled arrives as 1 or 0.
     */
    public TodoListAsset(final Parcel in) {
        super(in);
        display_name = in.readString();
        type = in.readString();
        max_active_todo_list_items = in.readInt();
        enabled = in.readInt() == 1;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The row is matched by the inherited id, turned into text for the selection argument, so
        // id 42 becomes the argument "42".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
            getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
            getDatabaseUri()))
            .withValues(getContentValues())
            .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TodoListAsset that = (TodoListAsset) o;
        return

            Objects.equals(this.display_name, that.display_name)

         && Objects.equals(this.type, that.type)

         && this.max_active_todo_list_items == that.max_active_todo_list_items

         && this.enabled == that.enabled;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds this class's columns under unqualified
        // keys, unlike the qualified names in PROJECTION.
        final ContentValues values = super.getContentValues();
        values.put("display_name", display_name);
        values.put("type", type);
        values.put("max_active_todo_list_items", max_active_todo_list_items);
        values.put("enabled", enabled);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TodoLists.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getListType() {
        return type;
    }

    public int getMaxActiveTodoListItems() {
        return max_active_todo_list_items;
    }

    @Override
    public int hashCode() {
        // Hashes the base hash plus the same four fields equals compares, so objects that are
        // equal also hash alike.
        return Objects.hash(super.hashCode(),

            display_name,

            type,

            max_active_todo_list_items,

            enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListType(String type) {
        this.type = type;
    }

    public void setMaxActiveTodoListItems(int max_active_todo_list_items) {
        this.max_active_todo_list_items = max_active_todo_list_items;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields go first so the Parcel constructor can call super(in) before it reads these
        // four values.
        super.writeToParcel(dest, flags);
                dest.writeString(display_name);
                dest.writeString(type);
                dest.writeInt(max_active_todo_list_items);
                dest.writeInt(enabled ? 1 : 0);
            }
}
