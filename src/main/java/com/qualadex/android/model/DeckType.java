/*
 * String constants for the four deck types, kept only in source and dropped from compiled classes.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeckType {

    String STANDARD = "Standard";
    String ARTICLES = "Articles";
    String DURATION = "Duration";
    String EPISODES = "Episodes";

}
