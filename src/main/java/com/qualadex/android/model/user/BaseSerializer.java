package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

/**
 * A request body; {@link #toString()} gives its JSON (the fields marked {@code @Expose}).
 */
public abstract class BaseSerializer {

    @NonNull
    @Override
    public String toString() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
