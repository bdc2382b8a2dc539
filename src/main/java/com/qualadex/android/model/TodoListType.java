package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retained, so it serves only as a holder of string constants.
 */
@Retention(value= RetentionPolicy.SOURCE)
public @interface TodoListType {
    String MAIN = "main";
}
