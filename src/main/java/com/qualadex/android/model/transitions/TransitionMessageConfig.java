/*
 * Wraps a list of Transition objects so the whole set can cross component boundaries as one
 * Parcelable.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TransitionMessageConfig implements Parcelable {

    public List<Transition> transitions;

    public TransitionMessageConfig() {
        transitions = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "TransitionMessageConfig{" +
                "transitions=" + transitions +
                '}';
    }

    //----------------------------------------//
    // Parcelable
    //----------------------------------------//

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then each Transition through its own writeToParcel,
        // with no class name per element, so reading must name Transition.CREATOR explicitly.
        dest.writeTypedList(this.transitions);
    }

    protected TransitionMessageConfig(Parcel in) {
        // A null list is written as a count of -1, and createTypedArrayList then returns null, so
        // transitions can be null after reading.
        this.transitions = in.createTypedArrayList(Transition.CREATOR);
    }

    public static final Parcelable.Creator<TransitionMessageConfig> CREATOR = new Parcelable.Creator<TransitionMessageConfig>() {
        @Override
        public TransitionMessageConfig createFromParcel(Parcel source) {
            return new TransitionMessageConfig(source);
        }

        @Override
        public TransitionMessageConfig[] newArray(int size) {
            return new TransitionMessageConfig[size];
        }
    };
}
