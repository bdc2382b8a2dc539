/*
 * Maps one annotation between the server's "annotations" API, the local Annotations table and a
 * Parcel. The cursor constructor and getContentValues share the "body" column. Insert and delete
 * operations target the table URI as passed through setUriAsCalledFromSyncAdapter, and the base
 * class supplies the id and other shared columns in each form.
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
 * An annotation shown over annotated text.
 */
@Api(path = "annotations")
public class AnnotationAsset extends BaseAsset {

    /**
     * Exposed, so the JSON from Asset.toString includes the body.
     */
    @Expose
    private String body;

    public AnnotationAsset() {
    }

    public AnnotationAsset(@NonNull Cursor cursor) {
        super(cursor);
        // Read only when the cursor's projection has a body column; otherwise body stays null.
        int index = cursor.getColumnIndex("body");
        if (index != -1) {
            body = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("body", body);
        return contentValues;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Annotations.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts every column value, the base class's included, as a one-element list, the form
        // ContentResolver.applyBatch takes.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the row whose id equals this asset's id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    public String getBody() {
        return body;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields come first, then body. The Parcel constructor reads them back in the
        // same order, so any new field must be added to both at the same position.
        super.writeToParcel(dest, flags);
        dest.writeString(body);
    }

    protected AnnotationAsset(Parcel in) {
        super(in);
        body = in.readString();
    }

    public static final Parcelable.Creator<AnnotationAsset> CREATOR = new Parcelable.Creator<AnnotationAsset>() {
        @Override
        public AnnotationAsset createFromParcel(Parcel in) {
            return new AnnotationAsset(in);
        }

        @Override
        public AnnotationAsset[] newArray(int size) {
            return new AnnotationAsset[size];
        }
    };
}
