package com.qualadex.android.adapter;

/**
 * A view holder that binds its own data to its views.
 */
public interface ViewHolderBinder {

    void bind();
}
