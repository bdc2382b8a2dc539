/*
 * Holds an answered-question count for one day, keyed by a yyyy-MM-dd date string. It is stored
 * through its own content URI and rebuilt from cursors or parcels. The two static helpers produce
 * that date key from a Calendar or from an epoch-millisecond timestamp, so callers can match
 * stored rows by the formatted date.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionsAnsweredCountState extends BaseState {

    public static final Parcelable.Creator<QuestionsAnsweredCountState> CREATOR = new Parcelable.Creator<QuestionsAnsweredCountState>() {
        @Override
        public QuestionsAnsweredCountState createFromParcel(Parcel in) {
            return new QuestionsAnsweredCountState(in);
        }

        @Override
        public QuestionsAnsweredCountState[] newArray(int size) {
            return new QuestionsAnsweredCountState[size];
        }
    };
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    @Expose
    private String date;
    @Expose
    private int count;

    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        return DateFormatUtils.format(calendar, DATE_FORMAT);
    }

    @NonNull
    public static String getFormattedDate(long timestamp) {
        // Formats in the default time zone, so an instant just after midnight UTC can format as
        // the previous day on a device in a zone behind UTC.
        return DateFormatUtils.format(timestamp, DATE_FORMAT);
    }

    public QuestionsAnsweredCountState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds a fresh ContentValues without the base state's values, so only the date and count
        // columns are written.
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("count", count);
        return values;
    }

    public int getCount() {
        return count;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    public String getDate() {
        return date;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then date and count, matching the read order in the Parcel
        // constructor below.
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeInt(count);
    }

    public QuestionsAnsweredCountState(Parcel in) {
        super(in);
        date = in.readString();
        count = in.readInt();
    }

    public QuestionsAnsweredCountState(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // A missing column leaves date null or count 0, because getColumnIndex returns -1 and the
        // assignment is skipped.
        columnIndex = cursor.getColumnIndex("date");
        if (columnIndex != -1) {
            date = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("count");
        if (columnIndex != -1) {
            count = cursor.getInt(columnIndex);
        }
    }
}
