package com.qualadex.android.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The root of every model object that is read from the server or the database.
 */
public abstract class Asset implements Parcelable, Comparable<Object> {

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }
}
