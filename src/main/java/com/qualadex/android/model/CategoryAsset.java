/*
 * Models a category record. It is filled from cursor rows, copied from another instance or
 * unparceled, and written back as content provider operations against the categories table. The
 * Expose-marked fields are the ones getContentValues stores. The category_state_* counts and
 * navigation_destination come only from joined query columns; they are kept in memory and in
 * parcels but never written by the insert. The projections name the joined columns that this
 * class's cursor constructor and CategoryInfo's cursor constructor look up by name. Deleting a
 * category also removes the flashcard state and category state rows keyed by its id.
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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "categories", params = "all=true", limit = 200)
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * Joins navigation_items so the cursor constructor can pick up navigation_destination
     * alongside the category columns.
     */
    public static final String[] PROJECTION_RESUME = new String[] {
            "categories.id",
            "categories.name",
            "categories.parent_category_id",
            "categories.category_type_id",
            "navigation_items.navigation_destination"
    };

    /**
     * Aliases a joined child category's id as child_id, the column that CategoryInfo's cursor
     * constructor reads. A non-zero value there sets hasSubCategories.
     */
    public static final String[] PROJECTION_SUBCATEGORIES = new String[] {
            "categories.id",
            "categories.name",
            "categories.category_type_id",
            "categories.number",
            "categories.small_image_url",
            "categories_child.id AS child_id"
    };

    /**
     * A one-column projection of categories.id, formatted by
     * DatabaseContractHelper.formatQueryDistinctParameter.
     */
    public static final String[] PROJECTION_CATEGORY_ID_DISTINCT = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("categories.id")
    };

    @Expose
    private String name;

    @Expose
    private int number;

    @Expose
    private int parent_category_id;

    @Expose
    private int category_type_id;

    /**
     * Filled only from the cursor's category_state_* columns, the copy constructor or a parcel.
     * These fields are not part of getContentValues.
     */
    public int category_state_status_id;

    public int category_state_number;

    public int category_state_longest_streak;

    @Expose
    private boolean randomize_answers;

    @Expose
    private boolean published;

    @Expose
    private String large_image_url;

    @Expose
    private String small_image_url;

    /**
     * Set only through setters; the cursor constructor does not fill them and they are not
     * parceled. The copy constructor shares these same references.
     */
    private CategoryTypeAsset categoryType = null;
    private CategoryState categoryState = null;

    /**
     * Read from the navigation_destination column that PROJECTION_RESUME joins in; not stored by
     * getContentValues.
     */
    private String navigation_destination;

    public CategoryAsset() {
        super();
    }

    /**
     * Every field is read only when its column is present. For example, PROJECTION_RESUME leaves
     * number, both image URLs, both flags and the state counts at 0, false or null.
     */
    public CategoryAsset(Cursor cursor) {
        super(cursor);
        int column;

        // name
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }

        // number
        column = cursor.getColumnIndex("number");
        if (column != -1) {
            number = cursor.getInt(column);
        }

        // parent_category_id
        column = cursor.getColumnIndex("parent_category_id");
        if (column != -1) {
            parent_category_id = cursor.getInt(column);
        }

        // category_type_id
        column = cursor.getColumnIndex("category_type_id");
        if (column != -1) {
            category_type_id = cursor.getInt(column);
        }

        // randomize_answers
        column = cursor.getColumnIndex("randomize_answers");
        if (column != -1) {
            // Booleans are stored as integers. Only exactly 1 counts as true; any other stored
            // value gives false.
            randomize_answers = cursor.getInt(column) == 1;
        }

        // large_image_url
        column = cursor.getColumnIndex("large_image_url");
        if (column != -1) {
            large_image_url = cursor.getString(column);
        }

        // small_image_url
        column = cursor.getColumnIndex("small_image_url");
        if (column != -1) {
            small_image_url = cursor.getString(column);
        }

        // published
        column = cursor.getColumnIndex("published");
        if (column != -1) {
            published = cursor.getInt(column) == 1;
        }

        // category_state_status_id
        column = cursor.getColumnIndex("category_state_status_id");
        if (column != -1) {
            category_state_status_id = cursor.getInt(column);
        }

        // category_state_number
        column = cursor.getColumnIndex("category_state_number");
        if (column != -1) {
            category_state_number = cursor.getInt(column);
        }

        // category_state_longest_streak
        column = cursor.getColumnIndex("category_state_longest_streak");
        if (column != -1) {
            category_state_longest_streak = cursor.getInt(column);
        }

        // navigation_destination
        column = cursor.getColumnIndex("navigation_destination");
        if (column != -1) {
            navigation_destination = cursor.getString(column);
        }
    }

    /**
     * Calls no base copy constructor: the implicit base no-arg constructor runs, then id and
     * deleted are copied by hand along with each category and joined field. categoryType and
     * categoryState are shared, not cloned, so a change made through one copy shows in the other.
     */
    public CategoryAsset(CategoryAsset category) {
        id = category.id;
        name = category.name;
        number = category.number;
        parent_category_id = category.parent_category_id;
        category_type_id = category.category_type_id;
        randomize_answers = category.randomize_answers;
        published = category.published;
        large_image_url = category.large_image_url;
        small_image_url = category.small_image_url;
        // Base
        deleted = category.deleted;
        // Joined
        category_state_status_id = category.category_state_status_id;
        category_state_number = category.category_state_number;
        category_state_longest_streak = category.category_state_longest_streak;
        categoryType = category.categoryType;
        categoryState = category.categoryState;
        navigation_destination = category.navigation_destination;
    }

    /**
     * Returns three deletes in this order: the category row by id, then the flashcard state rows
     * and category state rows whose category_id equals this id. Each URI goes through
     * setUriAsCalledFromSyncAdapter, as in the insert.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete category
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?",
                        new String[] {String.valueOf(id)})
                .build());

        // Delete flashcard states for category
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI))
                .withSelection("category_id=?",
                        new String[] {String.valueOf(id)})
                .build());

        // Delete category state
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(DatabaseContract.CategoryStates.CONTENT_URI))
                .withSelection("category_id=?",
                        new String[] {String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * One insert built from getContentValues, so only the base values and the Expose-marked fields
     * reach the table. Joined state counts, navigation_destination and the related objects are
     * dropped.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert Category
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values, then adds the category columns under their database
        // names.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        // ContentValues holds these two flags as Boolean, while the cursor constructor reads them
        // back as integers where 1 means true.
        values.put("randomize_answers", randomize_answers);
        values.put("large_image_url", large_image_url);
        values.put("small_image_url", small_image_url);
        values.put("published", published);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getNumber() {
        return number;
    }

    public int getParentCategoryId() {
        return parent_category_id;
    }

    public boolean getRandomizeAnswers() {
        return randomize_answers;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public boolean isPublished() {
        return published;
    }

    public void setCategoryState(CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    public void setCategoryType(CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    public void setCategoryTypeId(int category_type_id) {
        this.category_type_id = category_type_id;
    }

    public void setLargeImageUrl(String large_image_url) {
        this.large_image_url = large_image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationDestination(String navigation_destination) {
        this.navigation_destination = navigation_destination;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setParentCategoryId(int parent_category_id) {
        this.parent_category_id = parent_category_id;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setRandomizeAnswers(boolean randomize_answers) {
        this.randomize_answers = randomize_answers;
    }

    public void setSmallImageUrl(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    /**
     * Must read in exactly the order writeToParcel writes, after the base fields. Booleans travel
     * as one byte each. categoryType and categoryState are not carried, so they are null after
     * unparceling.
     */
    public CategoryAsset(Parcel in) {
        super(in);
        name = in.readString();
        number = in.readInt();
        parent_category_id = in.readInt();
        category_type_id = in.readInt();
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
        category_state_longest_streak = in.readInt();
        randomize_answers = in.readByte() != 0;
        published = in.readByte() != 0;
        large_image_url = in.readString();
        small_image_url = in.readString();
        navigation_destination = in.readString();
    }

    /**
     * Base fields go first, matching the parcel constructor, which hands the same parcel to the
     * base class before reading these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeInt(parent_category_id);
        dest.writeInt(category_type_id);
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
        dest.writeInt(category_state_longest_streak);
        dest.writeByte((byte) (randomize_answers ? 1 : 0));
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeString(large_image_url);
        dest.writeString(small_image_url);
        dest.writeString(navigation_destination);
    }

    /**
     * Required by Parcelable; rebuilds instances through the parcel constructor.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };
}
