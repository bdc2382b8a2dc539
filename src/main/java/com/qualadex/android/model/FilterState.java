/*
 * Carries the current flashcard filter and its display label between screens as a Parcelable; a
 * new instance starts on ALL with the unanswered label.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

/**
 * The flashcard filter chosen on a categories screen (all unanswered, a tag color, or saved) and its label.
 */
public class FilterState implements Parcelable {

    public enum State {
        ALL,
        RED,
        YELLOW,
        GREEN,
        SAVED
    }

    public State state;
    public String selectedText;

    public FilterState(@NonNull Context context) {
        state = State.ALL;
        selectedText = context.getString(R.string.filter_unanswered);
    }

    protected FilterState(Parcel in) {
        // Reads the values back in the order writeToParcel wrote them: the ordinal first, then the
        // label.
        state = State.values()[in.readInt()];
        selectedText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The state travels as its ordinal, so reordering the enum changes what already-parcelled
        // values decode to.
        dest.writeInt(state.ordinal());
        dest.writeString(selectedText);
    }

    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
}
