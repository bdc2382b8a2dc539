/*
 * Models one navigation group record and moves it between three forms: Gson-exposed fields,
 * database rows and Android parcels. createInsertDatabaseOperations and
 * createDeleteDatabaseOperations each build a single ContentProviderOperation against the
 * navigation groups content URI. The insert uses the columns from getContentValues, and the delete
 * uses the inherited id. The Cursor constructor reads back the same column names that
 * getContentValues writes. writeToParcel and the Parcel constructor must handle fields in the same
 * order, after the base class has handled its own part.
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

@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    public static final String DASHBOARD_NAV = "dashboard_nav";
    public static final String MENU_TOPIC_CASE_STUDY = "menu_topic_case_study";
    public static final String MENU_TOPIC_REFERENCE = "menu_topic_reference";
    public static final String MENU_TOPIC_STANDARD = "menu_topic_standard";
    public static final String ABOUT = "about";
    public static final String SHORTCUTS = "shortcuts";

    /**
     * The parcel framework uses this static field to rebuild objects. It delegates to the Parcel
     * constructor, which reads fields back in the order writeToParcel wrote them.
     */
    @NonNull
    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR = new Parcelable.Creator<NavigationGroupAsset>() {

        @Override
        @NonNull
        public NavigationGroupAsset createFromParcel(@NonNull Parcel in) {
            return new NavigationGroupAsset(in);
        }

        @Override
        @NonNull
        public NavigationGroupAsset[] newArray(int size) {
            return new NavigationGroupAsset[size];
        }
    };

    /**
     * Each snake_case field name is also the column key used by getContentValues and the Cursor
     * constructor, so renaming one means changing those strings too.
     */
    @Expose
    private long created_at;

    @Expose
    private String name;

    @Expose
    private long updated_at;

    public NavigationGroupAsset() {
        super();
    }

    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes by this object's id only, passing it as a bound argument. For example, id 42
        // becomes the selection "id=?" with the argument "42", so at most the rows with that id
        // are removed.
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

        // Inserts one row whose values are the base columns plus name, updated_at and created_at.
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
    @NonNull
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds three columns; the key strings must match
        // those looked up in the Cursor constructor.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    @NonNull
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setName(String assetName) {
        name = assetName;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The base class writes first, then name, created_at and updated_at; the Parcel
        // constructor must read in exactly this order.
        super.writeToParcel(out, flags);
        out.writeString(name);
        out.writeLong(created_at);
        out.writeLong(updated_at);
    }

    /**
     * Looks each column up by name, and getColumnIndex returns -1 when the query did not select
     * it; that field then keeps its default. For example, a cursor with only "name" leaves both
     * timestamps at 0.
     */
    public NavigationGroupAsset(@NonNull Cursor cursor) {
        super(cursor);

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }
    }

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public NavigationGroupAsset(@NonNull Parcel in) {
        // Reads must mirror writeToParcel. Both timestamps are longs, so swapping these two reads
        // would not fail; it would quietly exchange created and updated times.
        super(in);
        name = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }
}
