package com.qualadex.android.model;

/**
 * An asset that is synced from the server and can be the subject of a user state.
 */
public interface Syncable {

    int getId();

    String getType();

    boolean isDeleted();

    boolean isHighlightable();
}
