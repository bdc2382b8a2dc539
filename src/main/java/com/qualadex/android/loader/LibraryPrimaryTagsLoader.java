/*
 * Loads the primary library tags in the background with no inputs and no cache, so every
 * onStartLoading forces a fresh query.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.TagAsset;

import java.util.ArrayList;

public class LibraryPrimaryTagsLoader extends AsyncTaskLoader<ArrayList<TagAsset>>
{

    public LibraryPrimaryTagsLoader(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<TagAsset> loadInBackground()
    {
        // Returns AssetHelper's list directly, without keeping a reference to it in the loader.
        return AssetHelper.loadPrimaryLibraryTags(getContext());
    }

}
