/*
 * Contract for items a user can rate: each supplies an integer id, a type string and a RatingState
 * that can be read and replaced, and getRatingState is declared non-null.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Rateable {

    /**
     * Source-retained string set, so lint checks the allowed type strings at compile time while
     * the values stay plain strings at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            Type.ATTACHMENT,
            Type.DISCUSSION,
            Type.FLASHCARD_EXPLANATION,
            Type.TOPIC
    })
    @interface Type {
        String ATTACHMENT = "Attachment";
        String DISCUSSION = "Discussion";
        String FLASHCARD_EXPLANATION = "FlashcardExplanation";
        String TOPIC = "Topic";
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            RatingType.UPDOWN
    })
    @interface RatingType {
        // only one option supported
        String UPDOWN = "updown";
    }

    int getId();

    String getRateableType();

    @NonNull
    RatingState getRatingState();

    void setRatingState(@NonNull RatingState ratingState);
}
