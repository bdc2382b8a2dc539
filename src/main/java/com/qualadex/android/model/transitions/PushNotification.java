/*
 * Carries a notification title and text and makes them Parcelable, writing and reading the two
 * strings in the same order, title first.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotification implements Parcelable {

    public String title;
    public String text;

    @Override
    public String toString() {
        return "PushNotification{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                '}';
    }

    //----------------------------------------//
    // Parcelable
    //----------------------------------------//

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both strings may be null, because writeString and readString carry null through unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
    }

    public PushNotification() {
    }

    protected PushNotification(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
    }

    /**
     * The platform looks up this public static CREATOR field by name when Message reads a nested
     * PushNotification back from a Parcel.
     */
    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };
}
