/*
 * Holds the flashcards, start category and button label of a start widget. Gson fills these
 * through the @Expose fields, and the object is carried across components as a Parcel that
 * writeToParcel and the private constructor lay out identically.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.Objects;

public class WidgetStartConfig extends Asset {

    /**
     * A pair of ids that is not Parcelable itself; the enclosing class writes its two ints inline.
     */
    public static class Flashcard {
        @Expose public int category_id;
        @Expose public int flashcard_id;
    }

    @Expose() public Flashcard[] start_flashcards;
    @Expose() public int start_category_id;
    @Expose() public String start_button_text;

    public WidgetStartConfig() {
        // Empty.
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the array by content rather than by reference. Because Flashcard
        // declares no hashCode of its own, each element still hashes by identity.
        return Objects.hash(
                Arrays.hashCode(start_flashcards),
                start_category_id,
                start_button_text
        );
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The length comes first, with 0 standing in for a null array, followed by two ints per
        // card, so two cards write 2 and then four ints. A null array therefore reads back as an
        // empty one.
        parcel.writeInt(start_flashcards == null ? 0 : start_flashcards.length);
        if (start_flashcards != null) {
            for (Flashcard flashcard : start_flashcards) {
                parcel.writeInt(flashcard.category_id);
                parcel.writeInt(flashcard.flashcard_id);
            }
        }
        parcel.writeInt(start_category_id);
        parcel.writeString(start_button_text);
    }

    public static final Creator<WidgetStartConfig> CREATOR = new Creator<WidgetStartConfig>() {
        public WidgetStartConfig createFromParcel(android.os.Parcel parcel) {
            return new WidgetStartConfig(parcel);
        }

        public WidgetStartConfig[] newArray(int size) {
            return new WidgetStartConfig[size];
        }
    };

    private WidgetStartConfig(android.os.Parcel in) {
        // The leading count sizes the array, and each card then takes the next two ints in the
        // order they were written.
        start_flashcards = new Flashcard[in.readInt()];
        for (int i = 0; i < start_flashcards.length; i++) {
            start_flashcards[i] = new Flashcard();
            start_flashcards[i].category_id = in.readInt();
            start_flashcards[i].flashcard_id = in.readInt();
        }
        start_category_id = in.readInt();
        start_button_text = in.readString();
    }
}
