/*
 * Records one answer as a question id, a timestamp and a response string. An entry can be built
 * from plain values, a database Cursor row or a Parcel. writeToParcel and the Parcel constructor
 * share the order timestamp, question id, response, which differs from the declaration order.
 */
package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

@SuppressWarnings("unused")
public class State extends Asset {

    @Expose() private int question_id;
    @Expose() private long timestamp;
    @Expose() private String response;

    public State() {
        Debug.v();
    }

    /**
     * Stores the three values exactly as given, with no checks.
     */
    public State(int question_id, long timestamp, String response) {
        Debug.v();
        this.question_id = question_id;
        this.timestamp = timestamp;
        this.response = response;
    }

    /**
     * Looks up each column by name and copies its value only when getColumnIndex finds the column.
     * A missing column leaves the default, so a row with only a timestamp column yields question
     * id 0 and a null response.
     */
    public State(final Cursor cursor) {
        int index;
        if ((index = cursor.getColumnIndex("timestamp")) != -1) {
            timestamp = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("question_id")) != -1) {
            question_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("response")) != -1) {
            response = cursor.getString(index);
        }
    }

    /**
     * Reads the timestamp, question id and response in the order writeToParcel writes them; being
     * protected, it can be reused by subclasses.
     */
    protected State(Parcel parcel) {
        timestamp = parcel.readLong();
        question_id = parcel.readInt();
        response = parcel.readString();
    }

    /**
     * Equality, like hashCode, uses all three fields.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        State state = (State) object;
        return timestamp == state.timestamp &&
                question_id == state.question_id &&
                Objects.equals(response, state.response);
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getResponse() {
        return response;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setQuestionId(int question_id) {
        this.question_id = question_id;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, question_id, response);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(timestamp);
        parcel.writeInt(question_id);
        parcel.writeString(response);
    }

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        public State createFromParcel(Parcel parcel) {
            return new State(parcel);
        }

        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
