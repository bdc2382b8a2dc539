/*
 * Holds one flashcard status as a named record and converts it between Cursor rows, ContentValues,
 * sync-adapter insert and delete operations, and Parcels. Each conversion handles BaseAsset's
 * fields first and then the name field.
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
 * A flashcard status (see {@link FlashcardStatus}).
 */
@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends BaseAsset {

    @Expose
    private String name;

    public FlashcardStatusAsset() {
    }

    /**
     * Sets name only when the cursor has a name column; otherwise it stays null. The cursor must
     * already be on a row.
     */
    public FlashcardStatusAsset(@NonNull Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // The name key here matches the column the Cursor constructor reads, so the value comes
        // back from the database unchanged.
        contentValues.put("name", name);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert on the URI from setUriAsCalledFromSyncAdapter, returned as a list to fit a
        // batch.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches the inherited id; for id 4 the argument array is {"4"}.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getName() {
        return name;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The name follows the base fields and is read back in the same position.
        dest.writeString(name);
    }

    protected FlashcardStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    /**
     * Parcelable factory for single instances and arrays.
     */
    public static final Parcelable.Creator<FlashcardStatusAsset> CREATOR = new Parcelable.Creator<FlashcardStatusAsset>() {
        @Override
        public FlashcardStatusAsset createFromParcel(Parcel in) {
            return new FlashcardStatusAsset(in);
        }

        @Override
        public FlashcardStatusAsset[] newArray(int size) {
            return new FlashcardStatusAsset[size];
        }
    };
}
