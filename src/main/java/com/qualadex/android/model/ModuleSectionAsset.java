/*
 * Models one section of a learning module and converts it between Gson JSON, a database row and an
 * Android Parcel. A section carries a title, a description, completion page HTML, the parent
 * module id, a sort position and two timestamps. Sync code gets from it a single insert or delete
 * ContentProviderOperation for the module sections content URI. The Cursor constructor,
 * getContentValues and the Parcel pair all handle the BaseAsset state first through super, then
 * the same seven fields. The sectionAssets list lives only in memory, with no @Expose, no column
 * and no parcel slot.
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

@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset {

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String completion_page_html;

    @Expose
    private int learning_module_id;

    /**
     * Stored in the sort_order column and reached through getSortOrder and setSortOrder, not a
     * getter named after the field.
     */
    @Expose
    private int order;

    /**
     * Both timestamps are copied as plain longs through every conversion, with no unit conversion
     * in this class.
     */
    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * This list is left out of equals, hashCode, getContentValues and the Parcel. A section
     * rebuilt from a Parcel or a Cursor therefore starts with a fresh empty list, and two sections
     * holding different lists can still be equal.
     */
    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public ModuleSectionAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the inherited id through the URI returned from setUriAsCalledFromSyncAdapter;
        // the returned list always holds exactly one operation.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Remove the module section with this id from the database.
        operations.add(ContentProviderOperation
                .newDelete(uri)
                .withSelection("id=?",
                        new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The inserted row is whatever getContentValues builds, including the BaseAsset columns
        // added by super.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Store Asset into database as a module section.
        operations.add(ContentProviderOperation
                .newInsert(uri)
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Base fields are compared before the section fields, so a mismatch in BaseAsset state
        // returns false early.
        if (!super.equals(o)) {
            return false;
        }

        ModuleSectionAsset that = (ModuleSectionAsset) o;
        // The negated chain of inequalities is true only when every listed field matches.
        // Objects.equals treats two null strings as equal and a null and a non-null string as
        // different.
        return !(!Objects.equals(title, that.title) ||
                !Objects.equals(description, that.description) ||
                !Objects.equals(completion_page_html, that.completion_page_html) ||
                learning_module_id != that.learning_module_id ||
                order != that.order ||
                created_at != that.created_at ||
                updated_at != that.updated_at);
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    @Override
    public ContentValues getContentValues() {
        // A null title, description or completion page HTML is put as a null value for that
        // column.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_id", learning_module_id);
        values.put("sort_order", order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getLearningModuleId() {
        return learning_module_id;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in this section.
     */
    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }

    public int getSortOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares plus the base hash, which keeps equal
        // sections in the same hash bucket.
        return Objects.hash(
                super.hashCode(),
                title,
                description,
                completion_page_html,
                learning_module_id,
                order,
                created_at,
                updated_at);
    }

    public void setCompletionPageHtml(String completion_page_html) {
        this.completion_page_html = completion_page_html;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLearningModuleId(int learning_module_id) {
        this.learning_module_id = learning_module_id;
    }

    /**
     * Stores the given reference as-is; passing null makes getSectionAssets return null instead of
     * the initial empty list.
     */
    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets) {
        this.sectionAssets = sectionAssets;
    }

    public void setSortOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor field for field and
        // type for type: three Strings, two ints, two longs.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(learning_module_id);
        dest.writeInt(order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * The Parcelable contract requires this field; createFromParcel hands the Parcel to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel source) {
            return new ModuleSectionAsset(source);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    /**
     * Reads bare column names such as title or sort_order. A column missing from the cursor's
     * projection gives index -1 and leaves that field at null or 0.
     */
    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);

        int titleIndex = cursor.getColumnIndex("title");
        if (titleIndex != -1) {
            title = cursor.getString(titleIndex);
        }

        int descriptionIndex = cursor.getColumnIndex("description");
        if (descriptionIndex != -1) {
            description = cursor.getString(descriptionIndex);
        }

        int completionPageHtmlIndex = cursor.getColumnIndex("completion_page_html");
        if (completionPageHtmlIndex != -1) {
            completion_page_html = cursor.getString(completionPageHtmlIndex);
        }

        int learningModuleIdIndex = cursor.getColumnIndex("learning_module_id");
        if (learningModuleIdIndex != -1) {
            learning_module_id = cursor.getInt(learningModuleIdIndex);
        }

        int orderIndex = cursor.getColumnIndex("sort_order");
        if (orderIndex != -1) {
            order = cursor.getInt(orderIndex);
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

    /**
     * Being protected, it is reachable from subclasses and from CREATOR. Reads mirror
     * writeToParcel exactly, and a mismatch would shift every later value into the wrong field.
     */
    protected ModuleSectionAsset(Parcel source) {
        super(source);
        title = source.readString();
        description = source.readString();
        completion_page_html = source.readString();
        learning_module_id = source.readInt();
        order = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
    }
}
