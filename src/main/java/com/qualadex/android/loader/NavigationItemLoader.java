/*
 * Loads a navigation group's items, leaving out those hidden for tiered users, fills in each
 * item's asset counts, and reports whether the list differs from the previous load. Unlike the
 * caching loaders, it reloads on every start and returns the same Data object each time.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the navigation items of a navigation group with their ownership and asset counts.
 */
public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {

    public static class Data {
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;
    }

    private final int mNavigationGroupId;
    /**
     * One Data instance is reused across loads, so its list is the most recent one that differed
     * from the list before it.
     */
    private final Data mData = new Data();

    public NavigationItemLoader(@NonNull Context context, int navigationGroupId) {
        super(context);
        mNavigationGroupId = navigationGroupId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Context context = getContext();

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupId, Utils.getHiddenNavItemIdsTieredUsers(context));
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            AssetHelper.setNavItemCounts(context, navigationItemAsset);
        }

        // ArrayList.equals compares the items pairwise with their own equals. The first load
        // compares against null, so refreshViews starts as true; a reload that finds an equal list
        // sets it to false and keeps the old list.
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
