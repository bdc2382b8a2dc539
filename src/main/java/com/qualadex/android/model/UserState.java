/*
 * Holds the user's longest streak and moves it between a cursor row, ContentValues for the
 * user-states uri and a Parcel, adding that one field to what the base class handles.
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

@Api(path = "user_states")
public class UserState extends BaseState {

    @Expose
    private int longest_streak;

    public UserState() {
    }

    public UserState(Cursor cursor) {
        // Base columns first; longest_streak is read only if present, otherwise it stays 0.
        super(cursor);
        int index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // Added on top of the base-class values returned by super.
        contentValues.put("longest_streak", longest_streak);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    /**
     * A plain setter with no check, so any int, including a negative one, is stored.
     */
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
        // Base fields go first; UserState(Parcel) reads them through super(in) before
        // longest_streak, so the two orders must match.
        super.writeToParcel(dest, flags);
        dest.writeInt(longest_streak);
    }

    protected UserState(Parcel in) {
        super(in);
        longest_streak = in.readInt();
    }

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel in) {
            return new UserState(in);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };
}
