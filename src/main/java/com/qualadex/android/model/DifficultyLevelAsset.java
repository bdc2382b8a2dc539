/*
 * Holds one difficulty level, a numeric level and its label, and converts it between cursor rows,
 * parcels and content-provider operations. BaseAsset handles the base fields through super calls
 * in the Parcel and Cursor constructors, in writeToParcel and in getContentValues, and this class
 * adds only the two level fields. DeckAsset's projections fetch the label of the row whose
 * difficulty_level equals a deck's difficulty_lower_bound.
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
import java.util.Objects;

@Api(path = "difficulty_levels")
public class DifficultyLevelAsset extends BaseAsset {

    /**
     * Matched by DeckAsset queries against decks.difficulty_lower_bound, so it is the lookup key
     * for label, separate from the row id.
     */
    @Expose
    private int difficulty_level;

    @Expose
    private String label;

    //////////////////////////////////////////////////////////////
    // Implement: Parcelable
    //////////////////////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base writes come first, and the two fields follow in the order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.difficulty_level);
        dest.writeString(this.label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DifficultyLevelAsset> CREATOR = new Parcelable.Creator<DifficultyLevelAsset>() {
        @Override
        public DifficultyLevelAsset createFromParcel(Parcel in) {
            return new DifficultyLevelAsset(in);
        }

        @Override
        public DifficultyLevelAsset[] newArray(int size) {
            return new DifficultyLevelAsset[size];
        }
    };

    //////////////////////////////////////////////////////////////
    // Implement: DifficultyLevelAsset
    //////////////////////////////////////////////////////////////

    public DifficultyLevelAsset() {

    }

    /**
     * Reads back in the order writeToParcel wrote: base fields, then difficulty_level, then label.
     */
    protected DifficultyLevelAsset(Parcel source) {
        super(source);
        this.difficulty_level = source.readInt();
        this.label = source.readString();
    }

    /**
     * The super constructor reads the base columns; the two level columns are looked up unprefixed
     * and stay at 0 or null when absent.
     */
    public DifficultyLevelAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("difficulty_level");
        if (columnIndex != -1) {
            this.difficulty_level = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("label");
        if (columnIndex != -1) {
            this.label = cursor.getString(columnIndex);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DifficultyLevels.CONTENT_URI;
    }

    /**
     * Adds the two level fields to the base values under the same names the cursor constructor
     * reads.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("difficulty_level", this.difficulty_level);
        values.put("label", this.label);
        return values;
    }

    /**
     * A single insert with no tag handling, unlike DeckAsset, since this type keeps no tag ids.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert base content values into database.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    /**
     * Deletes the row matched by its id, not by difficulty_level.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(this.id)})
                .build());

        return operations;
    }

    /**
     * Needs an exact class match and base equality, then compares the level and the label.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DifficultyLevelAsset asset = (DifficultyLevelAsset) o;
        return difficulty_level == asset.difficulty_level &&
                Objects.equals(label, asset.label);
    }

    /**
     * Hashes the same fields that equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), difficulty_level, label);
    }

    /**
     * Shows only id, level and label; label sits inside quotes, so a null label prints as
     * label='null'.
     */
    @NonNull
    @Override
    public String toString() {
        return "DifficultyLevelAsset{" +
                "id=" + id +
                ", difficulty_level=" + difficulty_level +
                ", label='" + label + '\'' +
                '}';
    }

    public int getDifficultyLevel() {
        return this.difficulty_level;
    }

    public void setDifficultyLevel(int difficulty_level) {
        this.difficulty_level = difficulty_level;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
