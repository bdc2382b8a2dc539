/*
 * Parcelable holder for what the splash loader produces: whether to show an upgrade prompt, a user
 * account load result code, and an optional questionnaire navigation item. It can be passed
 * between components through a Parcel, and toString renders it as JSON for logging.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;

public class SplashLoaderResults implements Parcelable {

    public static final Creator<SplashLoaderResults> CREATOR = new Creator<SplashLoaderResults>() {
        @Override
        public SplashLoaderResults createFromParcel(Parcel in) {
            return new SplashLoaderResults(in);
        }

        @Override
        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };

    public boolean showUpgrade;

    /**
     * User account load result code.
     */
    public int userAccountResultCode;

    /**
     * User questionnaire navigation item.
     */
    public NavigationItemAsset questionnaireNavigationItem;

    /**
     * Leaves the defaults (false, 0, null) for the loader to fill in field by field.
     */
    public SplashLoaderResults() {

    }

    /**
     * Fields must be read in the same order that writeToParcel writes them: the upgrade flag, then
     * the result code, then the navigation item.
     */
    private SplashLoaderResults(Parcel in) {
        showUpgrade = in.readByte() != 0;
        userAccountResultCode = in.readInt();
        questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no special contents to report.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes every field, including the nested navigation item, through Gson's reflection.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((byte) (showUpgrade ? 1 : 0));
        dest.writeInt(userAccountResultCode);
        // The nested item is written with the same flags passed in, and a null item is allowed
        // here.
        dest.writeParcelable(questionnaireNavigationItem, flags);
    }
}
