/*
 * Holds one theme's CSS string and carries it between a cursor row, ContentValues and a Parcel.
 * Insert and delete are built as ContentProviderOperations on the themes uri, each flagged as a
 * sync-adapter call.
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
 * The app theme (its content CSS).
 */
@Api(path = "themes")
public class ThemeAsset extends BaseAsset {

    /**
     * Raw CSS text, stored unchanged; null when the cursor had no content_css column.
     */
    @Expose
    private String content_css;

    public ThemeAsset() {
    }

    public ThemeAsset(@NonNull Cursor cursor) {
        // Base columns are read first; content_css is copied only if the projection has it.
        super(cursor);
        int index = cursor.getColumnIndex("content_css");
        if (index != -1) {
            content_css = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("content_css", content_css);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert carrying all values from getContentValues; appending
        // caller_is_sync_adapter=true lets the provider skip change notifications, per
        // DatabaseContractHelper.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Selects rows by the inherited id; an id of 3 deletes the rows whose id matches the
        // argument "3".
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
        // Order matters: base fields, then content_css, which ThemeAsset(Parcel) reads back in the
        // same sequence.
        super.writeToParcel(dest, flags);
        dest.writeString(content_css);
    }

    protected ThemeAsset(Parcel in) {
        super(in);
        content_css = in.readString();
    }

    public static final Parcelable.Creator<ThemeAsset> CREATOR = new Parcelable.Creator<ThemeAsset>() {
        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }
    };
}
