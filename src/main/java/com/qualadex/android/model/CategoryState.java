/*
 * Holds the state of one category: its status id, a number and the longest streak. It is built on
 * BaseState rather than BaseAsset, and it converts between Cursor rows, ContentValues and Parcels.
 * In each conversion the base class handles its fields first. Unlike the assets it has setters, so
 * callers change an instance in place before its values are written.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * Column list for querying category_states. Each name is prefixed with the table name, which
     * keeps it unambiguous if the query joins tables that share column names. It covers the four
     * columns the Cursor constructor reads plus _id, mobile_created_at and synced.
     */
    public static final String[] PROJECTION = {
            "category_states._id",
            "category_states.category_id",
            "category_states.category_status_id",
            "category_states.number",
            "category_states.longest_streak",
            "category_states.mobile_created_at",
            "category_states.synced" };

    @Expose
    private int category_id;

    @Expose
    private int category_status_id;

    @Expose
    private int number;

    @Expose
    private int longest_streak;

    public CategoryState() {
    }

    /**
     * Fills each field only when its column exists in the cursor (index not -1), so columns
     * missing from the projection leave their fields at 0.
     */
    public CategoryState(Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("category_status_id");
        if (index != -1) {
            category_status_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Base values first, then the four state columns under the same names the Cursor
        // constructor reads.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("category_id", category_id);
        contentValues.put("category_status_id", category_status_id);
        contentValues.put("number", number);
        contentValues.put("longest_streak", longest_streak);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    public int getCategoryId() {
        return category_id;
    }

    /**
     * Plain setters with no range checks; any int is stored as given, and so is each later value
     * written out.
     */
    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        this.category_status_id = categoryStatusId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes below must stay in the order the Parcel constructor reads them, after the
        // base class's own fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(category_status_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
    }

    protected CategoryState(Parcel in) {
        super(in);
        category_id = in.readInt();
        category_status_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
    }

    /**
     * Parcelable factory for single instances and arrays, as the Parcelable contract requires.
     */
    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel in) {
            return new CategoryState(in);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };
}
