/*
 * Loads the cross-sell assets through the content resolver once and keeps them in
 * mCrossSellAssets; onStartLoading starts a load only while that cache is empty.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CrossSellAsset;

import java.util.ArrayList;

/**
 * Returns the app's {@link CrossSellAsset}s.
 */
public class CrossSellsLoader extends AsyncTaskLoader<ArrayList<CrossSellAsset>> {

    // Cached data.
    private ArrayList<CrossSellAsset> mCrossSellAssets;

    public CrossSellsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // If we have no cached data, load it now.
        if (mCrossSellAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CrossSellAsset> loadInBackground() {
        Debug.v();
        // Assigning before returning fills the cache; a null result leaves it empty, so the next
        // start loads again.
        return mCrossSellAssets = AssetHelper.loadCrossSellAssets(getContext().getContentResolver());
    }
}
