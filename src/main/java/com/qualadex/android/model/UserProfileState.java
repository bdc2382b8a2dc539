/*
 * Request body for user_profile: Asset.toString sends the exposed map as {"user_profile": {...}}.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * The user's profile answers, keyed by user profile column name.
 */
@Api(path = "user_profile")
public class UserProfileState extends Asset {

    @Expose
    public Map<String, String> user_profile;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the map goes into the parcel.
        dest.writeMap(user_profile);
    }
}
