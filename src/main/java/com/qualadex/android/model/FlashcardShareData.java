/*
 * Holds the message text, the link and the sc string for sharing a flashcard, filled from JSON
 * through the exposed fields and passed between components as a Parcel. The constructor is
 * private, so in the code shown a new instance comes only from CREATOR.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * <p>
 * Model for Flashcard Share data.
 * </p>
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class FlashcardShareData implements Parcelable {

    @Expose
    public String message_text;

    @Expose
    public String url;

    @Expose
    public String sc;

    /**
     * Constructor for parcelable implementation.
     *
     * @param in The {@link Parcel}.
     */
    private FlashcardShareData(Parcel in) {

        // Reads in the same order that writeToParcel writes: message_text, url, then sc. Any of
        // them may be null, because writeString and readString carry null through.
        message_text = in.readString();
        url = in.readString();
        sc = in.readString();
    }

    // Parcelable creator
    public static final Parcelable.Creator<FlashcardShareData> CREATOR = new Parcelable.Creator<FlashcardShareData>() {
        @Override
        public FlashcardShareData createFromParcel(Parcel in) {
            return new FlashcardShareData(in);
        }
        @Override
        public FlashcardShareData[] newArray(int size) {
            return new FlashcardShareData[size];
        }
    };

    //
    // Implement Parcelable
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                message_text,
                url,
                sc
        );
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(message_text);
        parcel.writeString(url);
        parcel.writeString(sc);
    }

}
