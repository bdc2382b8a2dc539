/*
 * Loads the secondary library tags, with their assets, under one primary tag taken from the args
 * Bundle. The constructor creates the Data holder and fills in primaryTagAsset. Each load then
 * fills secondaryTagAssets on that same object and returns it. Nothing gates onStartLoading, so
 * every start reloads.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.TagAsset;

import java.util.ArrayList;

public class LibraryAssetsLoader extends AsyncTaskLoader<LibraryAssetsLoader.Data>
{

    public static final String ARGS_PRIMARY_TAG = "args_primary_tag";

    private Data mData;


    public LibraryAssetsLoader(@NonNull Context context, @Nullable Bundle args)
    {
        super(context);

        if (args != null) {
            // Set the primary tag asset.
            mData = new Data();
            // The primary tag is read from the entry under ARGS_PRIMARY_TAG and passed to every
            // later load.
            mData.primaryTagAsset = args.getParcelable(ARGS_PRIMARY_TAG);
        }
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground()
    {
        // Each load replaces the list on the same Data object, so the caller receives the same
        // instance every time.
        mData.secondaryTagAssets = AssetHelper.loadSecondaryLibraryTagsWithAssets(getContext(), mData.primaryTagAsset);

        return mData;
    }

    /**
     * Result holder that pairs the chosen primary tag with its secondary tags; secondaryTagAssets
     * starts as an empty list, not null.
     */
    public static class Data
    {

        public TagAsset primaryTagAsset;
        public ArrayList<TagAsset> secondaryTagAssets = new ArrayList<>();

    }

}
