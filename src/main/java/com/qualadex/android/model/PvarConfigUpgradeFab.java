/*
 * Carries display settings (text, icon, color, position and a mini-size flag) as public fields
 * that Gson fills through the Expose annotations.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class PvarConfigUpgradeFab extends Asset {
    @Expose public String text;
    @Expose public String icon;
    @Expose public String color;
    @Expose public String position;
    @Expose public boolean sizeMini;

    public PvarConfigUpgradeFab() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hashes all five public fields, so changing any of them after the object is used as a hash
     * key moves it to a different bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(text,
                icon,
                color,
                position,
                sizeMini);
    }

    @Override
    public String toString() {
        // Quotes the string fields, so an empty string shows as '' and a null shows as 'null',
        // which keeps the two apart in logs.
        return "PvarConfigUpgradeFab{" +
                "text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", color='" + color + '\'' +
                ", position='" + position + '\'' +
                ", sizeMini=" + sizeMini +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    private PvarConfigUpgradeFab(Parcel in) {
    }

    public static final Parcelable.Creator<PvarConfigUpgradeFab> CREATOR = new Parcelable.Creator<PvarConfigUpgradeFab>() {
        @Override
        public PvarConfigUpgradeFab createFromParcel(Parcel in) {
            return new PvarConfigUpgradeFab(in);
        }

        @Override
        public PvarConfigUpgradeFab[] newArray(int size) {
            return new PvarConfigUpgradeFab[size];
        }
    };
}
