package com.qualadex.android.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

/**
 * The root of every model object that is read from the server or the database.
 */
public abstract class Asset implements Parcelable, Comparable<Object> {

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    /** Its JSON (the fields marked {@code @Expose}), as its request bodies send it. */
    @NonNull
    @Override
    public String toString() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
