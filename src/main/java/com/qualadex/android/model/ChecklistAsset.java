/*
 * Represents a checklist that can be built from a database cursor row, passed between Android
 * components as a Parcel, serialized by Gson through its @Expose fields, and turned into
 * content-provider operations. The cursor constructor reads only the columns that are present, so
 * one class serves both plain checklist queries and joined queries that also carry checklist state
 * and an item id. Insert and delete operations target sync-adapter URIs. Inserting a checklist
 * also inserts or deletes each of its items, and the checklist id is set on each item before it is
 * inserted.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "checklists")
public class ChecklistAsset extends BaseAsset {

    /**
     * Joins checklists with checklist_states. The cursor constructor looks up checklist_id to
     * decide whether a ChecklistState can be built from the same row.
     */
    public static final String[] PROJECTION_WITH_STATE = {
        // Prefixed, to avoid ambiguity, and can be used for certain calls when necessary.
        "checklists.id",
        "checklists.context",
        "checklists.display_name",
        "checklists.classification_id",
        "checklist_states.checklist_id",
        "checklist_states.completed_checklist_item_ids",
        "checklist_states.completed"
    };

    /**
     * Aliases the item id to checklist_items_id so it does not clash with checklists.id; the
     * cursor constructor stores it in completedChecklistItemId. ArrayUtils.add returns a new
     * array, so PROJECTION_WITH_STATE keeps its seven entries and this one has eight.
     */
    public static final String[] PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID = ArrayUtils.add(PROJECTION_WITH_STATE, "checklist_items.id" +
            " AS checklist_items_id");


    public static final Parcelable.Creator<ChecklistAsset> CREATOR =
            new Parcelable.Creator<ChecklistAsset>() {

                @Override
                public ChecklistAsset createFromParcel(Parcel source) {
                    return new ChecklistAsset(source);
                }

                @Override
                public ChecklistAsset[] newArray(int size) {
                    return new ChecklistAsset[size];
                }

            };

    @Expose
    private String context;

    @Expose
    private String display_name;

    /**
     * Boxed so that a NULL column, or a value never set, stays null instead of becoming 0. Null is
     * also passed through unchanged to ContentValues and the Parcel.
     */
    @Expose
    @Nullable
    private Integer classification_id;

    /**
     * Starts empty and is not filled by the cursor constructor. Items are stored in their own
     * table through createInsertDatabaseOperations, not through getContentValues.
     */
    @Expose
    private ArrayList<ChecklistItemAsset> checklist_items = new ArrayList<>();

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Filled only from the checklist_items_id alias of the joined projection, and stays 0 when
     * that column is absent.
     */
    private int completedChecklistItemId;

    private ChecklistState checklistState;

    public ChecklistAsset() {
        super();
    }

    /**
     * Each column is looked up by name and skipped when getColumnIndex returns -1. Fields missing
     * from the projection keep their defaults, for example 0 for created_at and null for context.
     */
    public ChecklistAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("context");
        if (index != -1) {
            context = cursor.getString(index);
        }

        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        // Checking isNull keeps classification_id null; otherwise getInt would turn a NULL into 0.
        index = cursor.getColumnIndex("classification_id");
        if (index != -1) {
            if (!cursor.isNull(index)) {
                classification_id = cursor.getInt(index);
            }
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("checklist_items_id");
        if (index != -1) {
            completedChecklistItemId = cursor.getInt(index);
        }

        // checklistState is built only when this column exists and is non-null; otherwise it stays
        // null. ChecklistState reads its own columns from the current cursor position.
        index = cursor.getColumnIndex("checklist_id");
        if (index != -1) {
            if (!cursor.isNull(index)) {
                checklistState = new ChecklistState(cursor);
            }
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. If one side's order changes
     * without the other, every later field is misread. classification_id goes through
     * readSerializable so that null survives.
     */
    public ChecklistAsset(Parcel source) {
        super(source);

        context = source.readString();
        display_name = source.readString();
        classification_id = (Integer) source.readSerializable();
        created_at = source.readLong();
        updated_at = source.readLong();
        checklist_items = source.createTypedArrayList(ChecklistItemAsset.CREATOR);
        completedChecklistItemId = source.readInt();
        checklistState = source.readParcelable(ChecklistState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the item list and checklist state as well. Two objects for the same checklist row
     * that differ only in completedChecklistItemId are therefore unequal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ChecklistAsset that = (ChecklistAsset) o;
        return created_at == that.created_at &&
                updated_at == that.updated_at &&
                completedChecklistItemId == that.completedChecklistItemId &&
                Objects.equals(context, that.context) &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(classification_id, that.classification_id) &&
                Objects.equals(checklist_items, that.checklist_items) &&
                Objects.equals(checklistState, that.checklistState);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), context, display_name, classification_id,
                checklist_items, created_at, updated_at, completedChecklistItemId, checklistState);
    }

    @NonNull
    public ArrayList<ChecklistItemAsset> getChecklistItems() {
        return checklist_items;
    }

    public ChecklistState getChecklistState() {
        return checklistState;
    }

    @Nullable
    public Integer getClassificationId() {
        return classification_id;
    }

    public int getCompletedChecklistItemId() {
        return completedChecklistItemId;
    }

    /**
     * Only the scalar columns of the checklists row are added; items and checklist state are
     * stored elsewhere. A null classification_id is put as null.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("context", context);
        values.put("display_name", display_name);
        values.put("classification_id", classification_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    public String getContext() {
        return context;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Checklists.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setChecklistItems(@NonNull ArrayList<ChecklistItemAsset> checklistItems) {
        this.checklist_items = checklistItems;
    }

    public void setChecklistState(ChecklistState checklistState) {
        this.checklistState = checklistState;
    }

    public void setClassificationId(@Nullable Integer classificationId) {
        this.classification_id = classificationId;
    }

    public void setCompletedChecklistItemId(int completedChecklistItemId) {
        this.completedChecklistItemId = completedChecklistItemId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /**
     * Must match the read order of the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(context);
        dest.writeString(display_name);
        dest.writeSerializable(classification_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeTypedList(checklist_items);
        dest.writeInt(completedChecklistItemId);
        dest.writeParcelable(checklistState, flags);
    }

    /**
     * Produces two operations: delete the checklist row by id, then delete every item whose
     * checklist_id equals that id. Nested items are not visited, so their own delete logic does
     * not run.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete checklist and its items.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.ChecklistItems.CONTENT_URI))
                .withSelection("checklist_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * The checklist insert comes first, followed by the operations for each item in list order. An
     * item flagged as deleted contributes its delete operations, and its checklist id is not set.
     * Every other item has checklist_id set to this id in place, so the caller's item objects are
     * changed. For example, three items with one flagged deleted give 1 + 1 + 2 = 4 operations.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Create checklist.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // Create checklist items.
        if (checklist_items != null) {
            for (ChecklistItemAsset checklist_item : checklist_items) {
                if (checklist_item.isDeleted()) {
                    operations.addAll(checklist_item.createDeleteDatabaseOperations());
                    continue;
                }

                checklist_item.setChecklistId(id);

                operations.addAll(checklist_item.createInsertDatabaseOperations());
            }
        }

        return operations;
    }

}
