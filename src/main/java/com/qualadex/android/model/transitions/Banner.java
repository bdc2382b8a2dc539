/*
 * Holds three strings for a banner and lets Android pass it between components as a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order, title then text then
 * cta. CREATOR is the hook the platform calls to rebuild an instance.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {

    public String title;
    public String text;
    public String cta;

    @Override
    public String toString() {
        return "Banner{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", cta='" + cta + '\'' +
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
     * Strings go in the same order the Parcel constructor reads them. Parcel.writeString accepts
     * null, so unset fields round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.cta);
    }

    public Banner() {
    }

    protected Banner(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.cta = in.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
