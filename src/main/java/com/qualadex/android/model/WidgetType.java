/*
 * Groups the string keys that name widget kinds as constants of a source-only annotation. The
 * values are compile-time constants, so they are inlined into callers, and the annotation itself
 * is dropped at compile time.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WidgetType {
    String TODAY = "today";
    String QUESTION_OF_THE_DAY = "question_of_the_day";
    String RECOMMENDED_QUEUE = "recommended_queue";
    String CUSTOM_QUIZ = "custom_quiz";
    String START = "start";
    String TEST_PREP = "test_prep";
    String MESSAGES_MARQUEE = "messages_marquee";
    String POSSIBILITY_OF_PASSING = "possibility_of_passing";
    String SOCIAL_PROOF = "social_proof";
    String CAROUSEL = "carousel";
    String COUNTDOWN = "countdown";
    String DIRECTORY = "directory";
    String REFERENCE = "reference";
    String MEDIA_LIBRARY = "media_library";
    String TILES = "tiles";
    String UPGRADE = "upgrade";

    /**
     * A second group of keys, declared the same way as the first; fields of an annotation type are
     * implicitly public, static and final.
     */
    String BLOCK = "block";
    String TODO_LIST = "todo_list";
    String CHECKLIST = "checklist";
    String SEARCH = "search";
    String RESUME = "resume";
    String SHOWCASE = "showcase";
    String CATALOG = "catalog";
}
