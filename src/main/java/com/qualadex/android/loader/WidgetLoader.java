/*
 * Loads, in the background, the navigation items of one navigation group for a dashboard widget
 * and reports whether they differ from the last load. A single Data object is kept and returned on
 * every load. Each load compares the new list with the stored one and replaces it only when they
 * differ, setting refreshViews to match. The package-private fields let subclasses reuse the
 * widget's item and that shared Data.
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
import java.util.List;

public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    /**
     * refreshViews tells the caller whether navigationItemAssets changed since the previous load.
     */
    public static class Data {
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;
    }

    /**
     * mData persists across loads, which is what makes the change comparison possible; subclasses
     * reuse both fields directly.
     */
    NavigationItemAsset mNavigationItemAsset;
    Data mData;
    private final boolean mIncludeNavItemCounts;
    private final int mNavigationGroupAssetId;

    public WidgetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int navigationGroupAssetId,
                        boolean includeNavItemCounts) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mNavigationGroupAssetId = navigationGroupAssetId;
        mIncludeNavItemCounts = includeNavItemCounts;
        mData = new Data();
    }

    /**
     * A group id of zero means there is no group to load, so the loader never starts work.
     */
    @Override
    protected void onStartLoading() {
        if (mNavigationGroupAssetId != 0) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Context context = getContext();

        List<Integer> hiddenNavItemIds = Utils.getHiddenNavItemIdsTieredUsers(context);
        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, hiddenNavItemIds);
        // Each loaded item gets Utils.copyDashboardNameBundleExtra applied from the widget's own
        // item, and nav-item counts are filled only when requested.
        for (NavigationItemAsset navigationItemAsset: navigationItemAssets) {
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
            if (mIncludeNavItemCounts) {
                AssetHelper.setNavItemCounts(context, navigationItemAsset);
            }
        }

        // On the first load the stored list is null, so equals returns false and refreshViews is
        // true. A later load whose list equals the stored one sets it false and leaves the stored
        // list in place.
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
