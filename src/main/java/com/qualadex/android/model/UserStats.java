/*
 * Server model for user_stats; its list of per-day answered counts is filled from the
 * questions_answered_count_states key.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * The user's statistics downloaded from the server: the questions answered per day.
 */
@Api(path = "user_stats")
public class UserStats extends Asset {

    @Expose
    @SerializedName("questions_answered_count_states")
    public ArrayList<QuestionsAnsweredCountState> questionsAnsweredCountStates;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written to the parcel as typed entries.
        dest.writeTypedList(questionsAnsweredCountStates);
    }
}
