/*
 * Asset holding splash-screen text: a float rating plus title, text, author and date strings, all
 * filled by Gson from @Expose fields. It has no @Api annotation, so ResponseAssetDeserializer has
 * no alternate key to look for with this class.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class SplashScreenTextAsset extends Asset {

    public static final Parcelable.Creator<SplashScreenTextAsset> CREATOR = new Parcelable.Creator<SplashScreenTextAsset>() {
        @Override
        public SplashScreenTextAsset createFromParcel(Parcel in) {
            return new SplashScreenTextAsset(in);
        }

        @Override
        public SplashScreenTextAsset[] newArray(int size) {
            return new SplashScreenTextAsset[size];
        }
    };

    @Expose
    public float rating;

    @Expose
    public String title;

    /**
     * Body text shown with the title; like the other strings it may be null if the JSON lacks the
     * key.
     */
    @Expose
    public String text;

    @Expose
    public String author;

    @Expose
    public String date;

    /**
     * Reads rating, title, text, author and date, which is the same order writeToParcel writes
     * them.
     */
    protected SplashScreenTextAsset(Parcel in) {
        rating = in.readFloat();
        title = in.readString();
        text = in.readString();
        author = in.readString();
        date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "SplashScreenReviewAsset{" +
                "rating=" + rating +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", author='" + author + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rating);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(author);
        dest.writeString(date);
    }
}
