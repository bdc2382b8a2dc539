/*
 * Carries the four texts for a rate-limit modal as public fields filled by Gson: title, subtitle,
 * and the positive and negative button labels. Its parcel methods write and read only these four
 * strings, in a fixed order.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class RateLimitModalConfig extends Asset {

    @Expose
    public String title;
    @Expose
    public String subtitle;
    @Expose
    public String button_positive;
    @Expose
    public String button_negative;


    public RateLimitModalConfig() {
    }

    @NonNull
    @Override
    public String toString() {
        return "RateLimitModalConfig{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", button_positive='" + button_positive + '\'' +
                ", button_negative='" + button_negative + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are positional, so the write order (title, subtitle, positive, negative) must
        // match the read order in the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.button_positive);
        dest.writeString(this.button_negative);
    }

    /**
     * Protected, so callers outside the class hierarchy and package rebuild it through CREATOR; a
     * null string written by writeString comes back as null from readString.
     */
    protected RateLimitModalConfig(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.button_positive = in.readString();
        this.button_negative = in.readString();
    }

    public static final Parcelable.Creator<RateLimitModalConfig> CREATOR = new Parcelable.Creator<RateLimitModalConfig>() {
        @Override
        public RateLimitModalConfig createFromParcel(Parcel source) {
            return new RateLimitModalConfig(source);
        }

        @Override
        public RateLimitModalConfig[] newArray(int size) {
            return new RateLimitModalConfig[size];
        }
    };
}
