/*
 * Records a status string for one topic, plus the deleted flag, and converts it between a cursor
 * row, ContentValues for the topic-states uri and a Parcel. Values are either set through the
 * setters after the no-argument constructor or read from a cursor.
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

@Api(path = "topic_states")
public class TopicState extends BaseState {

    @Expose
    private int topic_id;

    @Expose
    private String status;

    public TopicState() {
    }

    public TopicState(Cursor cursor) {
        // Base columns first; each topic column is copied only if the query returned it.
        super(cursor);
        int index = cursor.getColumnIndex("topic_id");
        if (index != -1) {
            topic_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("status");
        if (index != -1) {
            status = cursor.getString(index);
        }
        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            // Deleted is stored as an integer, and only exactly 1 reads as true.
            setDeleted(cursor.getInt(index) == 1);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("topic_id", topic_id);
        contentValues.put("status", status);
        // Written alongside the topic columns so that the deleted flag reaches the database row.
        contentValues.put("deleted", isDeleted());
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    public void setTopicId(int topicId) {
        this.topic_id = topicId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then topic_id and status; this class writes no deleted flag, and
        // TopicState(Parcel) reads the same sequence back.
        super.writeToParcel(dest, flags);
        dest.writeInt(topic_id);
        dest.writeString(status);
    }

    protected TopicState(Parcel in) {
        super(in);
        topic_id = in.readInt();
        status = in.readString();
    }

    public static final Parcelable.Creator<TopicState> CREATOR = new Parcelable.Creator<TopicState>() {
        @Override
        public TopicState createFromParcel(Parcel in) {
            return new TopicState(in);
        }

        @Override
        public TopicState[] newArray(int size) {
            return new TopicState[size];
        }
    };
}
