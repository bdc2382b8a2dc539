/*
 * Models one to-do list item row and converts it between a database Cursor, a Parcel,
 * ContentValues and single-step insert or delete ContentProviderOperations. Every conversion runs
 * the base class first and then this class's fields in a fixed order, and the Parcel constructor
 * and writeToParcel must share that order. Most fields are plain columns. attachment_ids is kept
 * as JSON text in the database but as a list in a Parcel, and display_name is read from an alias
 * rather than its qualified name. duration sits outside the database path: it travels only through
 * Parcels and takes part in equals and hashCode.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "todo_list_items")
public class TodoListItemAsset extends BaseAsset {
    private static final String TODO_LIST_ITEMS_DISPLAY_NAME = "todo_list_items_display_name";

    /**
     * Every column except display_name is table-qualified and read back under that qualified name;
     * display_name is renamed with AS to the alias above.
     */
    public static final String[] PROJECTION = new String[]{
        "todo_list_items.id",
        "todo_list_items.todo_list_id",
        "todo_list_items.display_name AS " + TODO_LIST_ITEMS_DISPLAY_NAME,
        "todo_list_items.todo_item_type",
        "todo_list_items.probability",
        "todo_list_items.initial_experience",
        "todo_list_items.max_occurrences",
        "todo_list_items.max_completions",
        "todo_list_items.expires_in_days",
        "todo_list_items.attachment_ids",
        "todo_list_items.num",
        "todo_list_items.navigation_destination",
        "todo_list_items.asset_id",
        "todo_list_items.category_id",
        "todo_list_items.enabled",
        "todo_list_items.sort_order"
    };

    /**
     * Required by Parcelable; each instance is rebuilt through the Parcel constructor and so
     * depends on its read order.
     */
    public static final Parcelable.Creator<TodoListItemAsset> CREATOR = new Parcelable.Creator<TodoListItemAsset>() {
        @Override
        public TodoListItemAsset createFromParcel(Parcel in) {
            return new TodoListItemAsset(in);
        }

        @Override
        public TodoListItemAsset[] newArray(int size) {
            return new TodoListItemAsset[size];
        }
    };

    @Expose
    private int todo_list_id;
    @Expose
    private String display_name;
    @Expose
    private String todo_item_type;
    @Expose
    private int probability;
    @Expose
    private boolean initial_experience;
    @Expose
    private int max_occurrences;
    @Expose
    private int max_completions;
    @Expose
    private int expires_in_days;
    /**
     * Initialized to an empty list so a freshly built or parcel-read object starts with a list;
     * the Parcel constructor appends into this list instead of replacing it.
     */
    @Expose
    @NonNull
    private ArrayList<Integer> attachment_ids = new ArrayList<Integer>();
    @Expose
    private int num;
    @Expose
    private String navigation_destination;
    @Expose
    private int asset_id;
    @Expose
    private int category_id;
    @Expose
    private boolean enabled;
    @Expose
    private int sort_order;
    private long duration;

    public TodoListItemAsset() {
        super();
    }

    /**
     * Any column missing from the cursor (index -1) leaves its field at the Java default, and
     * attachment_ids at the empty list.
     */
    public TodoListItemAsset(final Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("todo_list_items.todo_list_id");
        if (columnIndex != -1) {
            todo_list_id = cursor.getInt(columnIndex);
        }
        // Looked up by its alias, not by a qualified name like the other columns.
        columnIndex = cursor.getColumnIndex(TODO_LIST_ITEMS_DISPLAY_NAME);
        if (columnIndex != -1) {
            display_name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.todo_item_type");
        if (columnIndex != -1) {
            todo_item_type = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.probability");
        if (columnIndex != -1) {
            probability = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.initial_experience");
        if (columnIndex != -1) {
            // Only the stored integer 1 becomes true and any other value reads as false; enabled
            // below follows the same rule.
            initial_experience = cursor.getInt(columnIndex) == 1;
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.max_occurrences");
        if (columnIndex != -1) {
            max_occurrences = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.max_completions");
        if (columnIndex != -1) {
            max_completions = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.expires_in_days");
        if (columnIndex != -1) {
            expires_in_days = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.attachment_ids");
        if (columnIndex != -1) {
            // The column holds the JSON text written by getContentValues, so "[3,7]" parses back
            // to a list holding 3 and 7. The TypeToken is needed because the element type is
            // erased at runtime.
            attachment_ids = new Gson().fromJson(cursor.getString(columnIndex), new TypeToken<ArrayList<Integer>>() {}.getType());
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.num");
        if (columnIndex != -1) {
            num = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.navigation_destination");
        if (columnIndex != -1) {
            navigation_destination = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.asset_id");
        if (columnIndex != -1) {
            asset_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.enabled");
        if (columnIndex != -1) {
            enabled = cursor.getInt(columnIndex) == 1;
        }
        columnIndex = cursor.getColumnIndex("todo_list_items.sort_order");
        if (columnIndex != -1) {
            sort_order = cursor.getInt(columnIndex);
        }
    }

    /**
     * Reads after the base class in exactly writeToParcel's order; moving a read or a write on one
     * side shifts every later value. duration is read last, as a long.
     */
    public TodoListItemAsset(final Parcel in) {
        super(in);
        todo_list_id = in.readInt();
        display_name = in.readString();
        todo_item_type = in.readString();
        probability = in.readInt();
        initial_experience = in.readInt() == 1;
        max_occurrences = in.readInt();
        max_completions = in.readInt();
        expires_in_days = in.readInt();
        // Appends the parcelled integers into the list set up by the field initializer; Integer
        // values need no class loader, hence null.
        in.readList(attachment_ids, null);
        num = in.readInt();
        navigation_destination = in.readString();
        asset_id = in.readInt();
        category_id = in.readInt();
        enabled = in.readInt() == 1;
        sort_order = in.readInt();
        duration = in.readLong();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the row whose id matches the inherited id, passed as a text selection
        // argument.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
            getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts one row built from getContentValues, so attachment_ids goes in as JSON and
        // duration is left out.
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
        TodoListItemAsset that = (TodoListItemAsset) o;
        // Compares every field, including duration, which the database does not store, so two
        // objects loaded from the same row differ once one has had setDuration called.
        // attachment_ids is compared element by element in order, so [1,2] and [2,1] are unequal.
        return this.todo_list_id == that.todo_list_id

         && this.probability == that.probability

         && this.initial_experience == that.initial_experience

         && this.max_occurrences == that.max_occurrences

         && this.max_completions == that.max_completions

         && this.expires_in_days == that.expires_in_days

         && this.num == that.num

         && this.asset_id == that.asset_id

         && this.category_id == that.category_id

         && this.enabled == that.enabled

         && this.sort_order == that.sort_order

         && this.duration == that.duration

         && Objects.equals(this.display_name, that.display_name)

         && Objects.equals(this.todo_item_type, that.todo_item_type)

         && Objects.equals(this.attachment_ids, that.attachment_ids)

         && Objects.equals(this.navigation_destination, that.navigation_destination);
    }

    public int getAssetId() {
        return asset_id;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this object and its equality
     * and hash.
     */
    @NonNull
    public ArrayList<Integer> getAttachmentIds() {
        return attachment_ids;
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Keys are unqualified column names, unlike PROJECTION's qualified ones.
        final ContentValues values = super.getContentValues();
        values.put("todo_list_id", todo_list_id);
        values.put("display_name", display_name);
        values.put("todo_item_type", todo_item_type);
        values.put("probability", probability);
        values.put("initial_experience", initial_experience);
        values.put("max_occurrences", max_occurrences);
        values.put("max_completions", max_completions);
        values.put("expires_in_days", expires_in_days);
        // The list is stored as JSON text: [3, 7] becomes "[3,7]" and an empty list becomes "[]".
        values.put("attachment_ids", new Gson().toJson(attachment_ids));
        values.put("num", num);
        values.put("navigation_destination", navigation_destination);
        values.put("asset_id", asset_id);
        values.put("category_id", category_id);
        values.put("enabled", enabled);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TodoListItems.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public long getDuration() {
        return duration;
    }

    public int getExpiresInDays() {
        return expires_in_days;
    }

    public int getMaxCompletions() {
        return max_completions;
    }

    public int getMaxOccurrences() {
        return max_occurrences;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getNum() {
        return num;
    }

    public int getProbability() {
        return probability;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public String getTodoItemType() {
        return todo_item_type;
    }

    public int getTodoListId() {
        return todo_list_id;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, duration included, so equal objects hash alike.
        // attachment_ids is hashed by content, so editing the list changes the hash.
        return Objects.hash(super.hashCode(),

            todo_list_id,

            display_name,

            todo_item_type,

            probability,

            initial_experience,

            max_occurrences,

            max_completions,

            expires_in_days,

            attachment_ids,

            num,

            navigation_destination,

            asset_id,

            category_id,

            enabled,

            sort_order,

            duration);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInitialExperience() {
        return initial_experience;
    }

    public void setAssetId(int asset_id) {
        this.asset_id = asset_id;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show through this object.
     */
    public void setAttachmentIds(@NonNull ArrayList<Integer> attachment_ids) {
        this.attachment_ids = attachment_ids;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExpiresInDays(int expires_in_days) {
        this.expires_in_days = expires_in_days;
    }

    public void setInitialExperience(boolean initial_experience) {
        this.initial_experience = initial_experience;
    }

    public void setMaxCompletions(int max_completions) {
        this.max_completions = max_completions;
    }

    public void setMaxOccurrences(int max_occurrences) {
        this.max_occurrences = max_occurrences;
    }

    public void setNavigationDestination(String navigation_destination) {
        this.navigation_destination = navigation_destination;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public void setSortOrder(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setTodoItemType(String todo_item_type) {
        this.todo_item_type = todo_item_type;
    }

    public void setTodoListId(int todo_list_id) {
        this.todo_list_id = todo_list_id;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields are written first so the Parcel constructor's super(in) reads them first.
        super.writeToParcel(dest, flags);
                dest.writeInt(todo_list_id);
                dest.writeString(display_name);
                dest.writeString(todo_item_type);
                dest.writeInt(probability);
                dest.writeInt(initial_experience ? 1 : 0);
                dest.writeInt(max_occurrences);
                dest.writeInt(max_completions);
                dest.writeInt(expires_in_days);
                // Written as a list of Integer values, which the Parcel constructor reads back
                // with readList.
                dest.writeList(attachment_ids);
                dest.writeInt(num);
                dest.writeString(navigation_destination);
                dest.writeInt(asset_id);
                dest.writeInt(category_id);
                dest.writeInt(enabled ? 1 : 0);
                dest.writeInt(sort_order);
                // duration is written last and must stay last unless the Parcel constructor's
                // final readLong moves with it.
                dest.writeLong(duration);
            }
}
