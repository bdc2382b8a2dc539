package com.qualadex.android.viewholder;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Implementations cast asset to the type they expect, so callers must pass a matching asset.
 */
public interface ViewHolderBinder {
    /**
     * All view holders can have a generic binder that defines the data it UI binds against.
     *
     * @param context Android context.
     * @param asset   Asset with data to populate view.
     * @param <T>     Type of the asset.
     */
    <T> void bindAsset(@NonNull Context context, @NonNull T asset);
}
