package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Information about the user's device and app sent to the server.
 */
@Api(path = "user_data")
public class UserDatum extends Asset {

    @Expose
    public Map<String, String> data;

    public UserDatum() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(data);
    }
}
