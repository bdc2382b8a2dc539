/*
 * A tag with a name and visibility flag, stored in the tags table under the @Api path "tags". It
 * can be read from a cursor over a tags query joined with library taggings. For sync it produces a
 * ContentProvider batch to insert the tag row, and one to delete it together with its tags_assets
 * links. Taggables and the total asset count live only in memory: they are not in the cursor, the
 * ContentValues or the Parcel.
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

@Api(deltas = false, path = "tags")
public class TagAsset extends BaseAsset {

    /**
     * Alias for the library tagging id, so the cursor constructor can find it by its own name
     * apart from the tag's id.
     */
    private static final String LIBRARY_TAGGINGS_ID = "library_taggings_id";

    /**
     * Columns for the joined tags/library_taggings query that the Cursor constructor reads.
     */
    public static final String[] PROJECTION = new String[] {
            "tags.id",
            "tags.name",
            "tags.visibility",
            "library_taggings.id AS " + LIBRARY_TAGGINGS_ID
    };

    public static final Parcelable.Creator<TagAsset> CREATOR = new Parcelable.Creator<TagAsset>() {
        @Override
        public TagAsset createFromParcel(Parcel source) {
            return new TagAsset(source);
        }

        @Override
        public TagAsset[] newArray(int size) {
            return new TagAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private boolean visibility;

    /**
     * Non-null only when the cursor has the aliased column or a Parcel carried it; only its id is
     * filled.
     */
    private LibraryTaggingAsset libraryTaggingAsset;

    /**
     * Set through setTaggables; nothing in this class loads or persists it.
     */
    private ArrayList<Taggable> taggables;

    private int totalAssetCount;

    public TagAsset() {
        super();
    }

    public TagAsset(Cursor cursor) {
        super(cursor);

        final int nameIndex = cursor.getColumnIndex("tags.name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }
        final int visibilityIndex = cursor.getColumnIndex("tags.visibility");
        if (visibilityIndex != -1) {
            // Visibility is stored as an integer, and only 1 reads as visible.
            visibility = cursor.getInt(visibilityIndex) == 1;
        }
        final int libraryTaggingIdIndex = cursor.getColumnIndex(LIBRARY_TAGGINGS_ID);
        if (libraryTaggingIdIndex != -1) {
            libraryTaggingAsset = new LibraryTaggingAsset();
            libraryTaggingAsset.setId(cursor.getInt(libraryTaggingIdIndex));
        }
    }

    /**
     * Builds two deletes, both marked as coming from the sync adapter: the tag row, and every
     * tags_assets row that points to it. For a tag with id 42 they delete tags where id=42 and
     * tags_assets where tag_id=42.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> deleteOperations = new ArrayList<>();

        // Delete the tag
        Uri databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(databaseUri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        deleteOperations.add(deleteOperation);

        // Delete tag_assets for the id
        Uri tagsAssetsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI);
        ContentProviderOperation tagsAssetsDeleteOperation = ContentProviderOperation
                .newDelete(tagsAssetsUri)
                .withSelection("tag_id=?", new String[] { String.valueOf(id) })
                .build();
        deleteOperations.add(tagsAssetsDeleteOperation);

        return deleteOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> insertOperations = new ArrayList<>();

        // A single insert of the tag row from getContentValues; no tags_assets rows are created
        // here.
        Uri databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(databaseUri)
                .withValues(getContentValues()).build();
        insertOperations.add(insertOperation);

        return insertOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds the tag's own fields to the base equality, including the in-memory taggables and count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TagAsset tagAsset = (TagAsset) o;
        return visibility == tagAsset.visibility &&
               totalAssetCount == tagAsset.totalAssetCount &&
               Objects.equals(libraryTaggingAsset, tagAsset.libraryTaggingAsset) &&
               Objects.equals(name, tagAsset.name) &&
               Objects.equals(taggables, tagAsset.taggables);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        // Add the name and visibility.
        values.put("name", name);
        // Stored as a boolean, which the Cursor constructor reads back as 1 for visible.
        values.put("visibility", visibility);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Tags.CONTENT_URI;
    }

    public LibraryTaggingAsset getLibraryTaggingAsset() {
        return libraryTaggingAsset;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Taggable> getTaggables() {
        return taggables;
    }

    public int getTotalAssetCount() {
        return totalAssetCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                super.hashCode(),
                name,
                visibility,
                libraryTaggingAsset,
                taggables,
                totalAssetCount
        );
    }

    public boolean isVisible() {
        return visibility;
    }

    public void setLibraryTaggingAsset(LibraryTaggingAsset libraryTaggingAsset) {
        this.libraryTaggingAsset = libraryTaggingAsset;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaggables(ArrayList<Taggable> taggables) {
        this.taggables = taggables;
    }

    public void setTotalAssetCount(int totalAssetCount) {
        this.totalAssetCount = totalAssetCount;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields it writes name, visibility as 1 or 0, and the tagging as a typed
        // object that may be null. Taggables and the count are not written, so a rebuilt tag has
        // null taggables and a zero count.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(visibility ? 1 : 0);
        dest.writeTypedObject(libraryTaggingAsset, flags);
    }

    public TagAsset(Parcel in) {
        super(in);

        name = in.readString();
        visibility = in.readInt() == 1;
        // Returns null when a null tagging was written.
        libraryTaggingAsset = in.readTypedObject(LibraryTaggingAsset.CREATOR);
    }
}
