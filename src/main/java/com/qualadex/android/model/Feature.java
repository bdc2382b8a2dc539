/*
 * Source-retention annotation type that serves as a holder of feature-name string constants, which
 * stay usable as plain strings.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Add features as they are available.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Feature {
    String CUSTOM_QUIZZES = "Custom Quizzes";
    String ADVANCED_FLASHCARD_STATS = "Advanced Flashcard Stats";
    String PAID_RATIONALES = "Paid Rationales";
    String PROGRESS = "Progress";
    String POSSIBLITY_OF_PASSING = "Possibility of Passing";
}
