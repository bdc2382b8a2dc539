package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "todo_list_item_states")
public class TodoListItemState extends BaseState {

    /**
     * Alias given to the display_name column in PROJECTION, so it gets its own name in the result
     * set; the Cursor constructor finds display_name only under this alias, not under its
     * table-qualified name.
     */
    private static final String TODO_LIST_ITEM_STATES_DISPLAY_NAME = "todo_list_item_states_display_name";

    /**
     * These table-qualified strings must match the names the Cursor constructor passes to
     * getColumnIndex, so renaming a column here means renaming its lookup there too.
     */
    public static final String[] PROJECTION = new String[] {
            "todo_list_item_states._id",
            "todo_list_item_states.todo_list_item_id",
            "todo_list_item_states.display_name"
                    + " AS " + TODO_LIST_ITEM_STATES_DISPLAY_NAME,
            "todo_list_item_states.progress",
            "todo_list_item_states.expires_at",
            "todo_list_item_states.completed_at",
            "todo_list_item_states.created_at",
            "todo_list_item_states.updated_at"
    };

    public static final String[] PROJECTION_JOIN_TODO_LIST_ITEMS = ArrayUtils.addAll(
            PROJECTION,
            TodoListItemAsset.PROJECTION
    );

    /**
     * Parcel uses this to rebuild instances, and it delegates to the Parcel constructor, so both
     * must agree with writeToParcel.
     */
    public static final Parcelable.Creator<TodoListItemState> CREATOR = new Parcelable.Creator<TodoListItemState>() {
        @Override
        public TodoListItemState createFromParcel(Parcel in) {
            return new TodoListItemState(in);
        }

        @Override
        public TodoListItemState[] newArray(int size) {
            return new TodoListItemState[size];
        }
    };

    @Expose private int todo_list_item_id;

    @Expose private String display_name;
    @Expose private int progress;
    /**
     * Expiry and completion times are kept as strings, while created_at and updated_at are kept as
     * longs.
     */
    @Expose private String expires_at;
    @Expose private String completed_at;
    @Expose @ExcludeSerialization private long created_at;
    @Expose @ExcludeSerialization private long updated_at;

    /**
     * Filled only from a joined cursor, a parcel or the setter; the Cursor constructor never sets
     * attachmentAsset.
     */
    private TodoListItemAsset todoListItemAsset;
    private AttachmentAsset attachmentAsset;

    public TodoListItemState() {}

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        TodoListItemState that = (TodoListItemState) o;

        // Compares every field of this class, including both assets, but does not call
        // super.equals, so whatever BaseState holds plays no part in equality.
        return  todo_list_item_id == that.todo_list_item_id &&
                progress == that.progress &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(expires_at, that.expires_at) &&
                Objects.equals(completed_at, that.completed_at) &&
                Objects.equals(todoListItemAsset, that.todoListItemAsset) &&
                Objects.equals(attachmentAsset, that.attachmentAsset);
    }

    public AttachmentAsset getAttachmentAsset() {
        return attachmentAsset;
    }

    public String getCompletedAt() {
        return completed_at;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values and adds this class's columns; a put with a key
        // already present overwrites it.
        ContentValues values = super.getContentValues();
        values.put("todo_list_item_id", todo_list_item_id);
        values.put("display_name", display_name);
        values.put("progress", progress);
        values.put("expires_at", expires_at);
        // A null completion time is written as an empty string, so reading it back through the
        // Cursor constructor gives "" rather than null.
        values.put("completed_at", (completed_at == null ? "" : completed_at));
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TodoListItemStates.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getExpiresAt() {
        return expires_at;
    }

    public int getProgress() {
        return progress;
    }

    public TodoListItemAsset getTodoListItemAsset() {
        return todoListItemAsset;
    }

    public int getTodoListItemId() {
        return todo_list_item_id;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, which keeps equal objects at equal hash codes.
        return Objects.hash(
                todo_list_item_id,
                display_name,
                progress,
                expires_at,
                completed_at,
                created_at,
                updated_at,
                todoListItemAsset,
                attachmentAsset
        );
    }

    public void setAttachmentAsset(AttachmentAsset attachmentAsset) {
        this.attachmentAsset = attachmentAsset;
    }

    public void setCompletedAt(String completed_at) {
        this.completed_at = completed_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setExpiresAt(String expires_at) {
        this.expires_at = expires_at;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTodoListItemAsset(TodoListItemAsset todoListItemAsset) {
        this.todoListItemAsset = todoListItemAsset;
    }

    public void setTodoListItemId(int todo_list_item_id) {
        this.todo_list_item_id = todo_list_item_id;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, matching super(in) running first in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(todo_list_item_id);
        dest.writeString(display_name);
        dest.writeInt(progress);
        dest.writeString(expires_at);
        dest.writeString(completed_at);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        // writeParcelable accepts null, and readParcelable then returns null, so a state without
        // assets survives the round trip.
        dest.writeParcelable(todoListItemAsset, flags);
        dest.writeParcelable(attachmentAsset, flags);
    }

    public TodoListItemState(Parcel in) {
        super(in);
        todo_list_item_id = in.readInt();
        display_name = in.readString();
        progress = in.readInt();
        expires_at = in.readString();
        completed_at = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        // The asset class's loader is passed so the nested Parcelable can be found while
        // unmarshalling.
        todoListItemAsset = in.readParcelable(TodoListItemAsset.class.getClassLoader());
        attachmentAsset = in.readParcelable(AttachmentAsset.class.getClassLoader());
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
     */
    public TodoListItemState(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 for an absent column; the field then keeps its default of 0 or
        // null, which lets partial projections work.
        int todoListItemIdIndex = cursor.getColumnIndex("todo_list_item_states.todo_list_item_id");
        if (todoListItemIdIndex != -1) {
            todo_list_item_id = cursor.getInt(todoListItemIdIndex);
        }

        // Looked up by alias, since PROJECTION renames this column.
        int displayNameIndex = cursor.getColumnIndex(TODO_LIST_ITEM_STATES_DISPLAY_NAME);
        if (displayNameIndex != -1) {
            display_name = cursor.getString(displayNameIndex);
        }

        int progressIndex = cursor.getColumnIndex("todo_list_item_states.progress");
        if (progressIndex != -1) {
            progress = cursor.getInt(progressIndex);
        }

        int expiresAtIndex = cursor.getColumnIndex("todo_list_item_states.expires_at");
        if (expiresAtIndex != -1) {
            expires_at = cursor.getString(expiresAtIndex);
        }

        int completedAtIndex = cursor.getColumnIndex("todo_list_item_states.completed_at");
        if (completedAtIndex != -1) {
            completed_at = cursor.getString(completedAtIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("todo_list_item_states.created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("todo_list_item_states.updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }

        // The joined todo list item columns are present only in joined queries
        int todoListItemsIdIndex = cursor.getColumnIndex("todo_list_items.id");
        // The asset reads its own columns from the same current row.
        if (todoListItemsIdIndex != -1) {
            todoListItemAsset = new TodoListItemAsset(cursor);
        }
    }
}
