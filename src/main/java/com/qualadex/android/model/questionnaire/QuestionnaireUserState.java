/*
 * Holds the user's questionnaire answers as a list of State entries, plus the id of the last
 * question delivered. It carries both through a Parcel and exposes both for JSON.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * The user's answers to a questionnaire so far, and the last question delivered to them.
 */
public class QuestionnaireUserState extends Asset {

    /**
     * Starts empty, so a newly constructed object returns an empty list rather than null from
     * getState.
     */
    @Expose() private ArrayList<State> state = new ArrayList<>();
    @Expose() private int last_delivered_question_id;

    public QuestionnaireUserState() {
    }

    protected QuestionnaireUserState(Parcel parcel) {
        // Fills the existing list, reading in the order writeToParcel writes: the list first, then
        // the id. The class loader of State lets readList rebuild the entries.
        parcel.readList(state, State.class.getClassLoader());
        last_delivered_question_id = parcel.readInt();
    }

    public ArrayList<State> getState() {
        return state;
    }

    public int getLastDeliveredQuestionId() {
        return last_delivered_question_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only these two fields are written, with nothing from the Asset base class, which matches
        // what the parcel constructor reads.
        parcel.writeList(state);
        parcel.writeInt(last_delivered_question_id);
    }

    public static final Parcelable.Creator<QuestionnaireUserState> CREATOR = new Parcelable.Creator<QuestionnaireUserState>() {
        @Override
        public QuestionnaireUserState createFromParcel(Parcel parcel) {
            return new QuestionnaireUserState(parcel);
        }

        @Override
        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };
}
