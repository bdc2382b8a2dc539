/*
 * Carries summary statistics for flashcard answers as Gson-mapped fields, plus a per-answer list
 * of AnswerStat records, and moves them between components through a Parcel. The Parcel
 * constructor and writeToParcel must read and write the five fields in the same order (successful,
 * num_answered, num_answered_correctly, answer_stats, then p), or each value lands in the wrong
 * field.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * <p>
 * Model for flashcard meta data.
 * </p>
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset extends Asset {

    @Expose
    public int num_answered;

    @Expose
    public int num_answered_correctly;

    // The JSON key for this list is "records", not the field name.
    @Expose
    @SerializedName("records")
    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    public boolean successful;

    @Expose
    public float p;

    /**
     * Default Constructor
     */
    public FlashcardMetaDataAsset() {
        super();
    }

    /**
     * Constructor for parcelable implementation.
     *
     * @param in The {@link Parcel}.
     */
    public FlashcardMetaDataAsset(Parcel in) {
        successful = in.readInt() == 1;
        num_answered = in.readInt();
        num_answered_correctly = in.readInt();
        // readList appends to the empty list already created by the field initializer, so
        // afterwards the list holds only the parcelled entries.
        in.readList(answer_stats, AnswerStat.class.getClassLoader());
        p = in.readFloat();
    }

    // Parcelable creator
    public static final Parcelable.Creator<FlashcardMetaDataAsset> CREATOR = new Parcelable.Creator<FlashcardMetaDataAsset>() {
        @Override
        public FlashcardMetaDataAsset createFromParcel(Parcel in) {
            return new FlashcardMetaDataAsset(in);
        }
        @Override
        public FlashcardMetaDataAsset[] newArray(int size) {
            return new FlashcardMetaDataAsset[size];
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
        // Hashes the same five fields that are parcelled; answer_stats contributes through the
        // list's own hashCode.
        return Objects.hash(successful, num_answered, num_answered_correctly, answer_stats, p);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(successful ? 1 : 0);
        parcel.writeInt(num_answered);
        parcel.writeInt(num_answered_correctly);
        parcel.writeList(answer_stats);
        parcel.writeFloat(p);
    }

    // Serializable so that Parcel.writeList can store each entry, since this class does not
    // implement Parcelable.
    public static class AnswerStat implements Serializable {

        @Expose
        public int answer_id;

        @Expose
        public int percentage;

    }

}
