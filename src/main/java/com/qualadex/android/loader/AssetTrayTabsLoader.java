/*
 * Loads the tabs of an asset tray for one grouping id on a background thread, then fills each tab
 * with the topics loaded for that tab's own id. Every start forces a fresh load, so no result is
 * cached between starts.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.GroupingAsset;

import java.util.ArrayList;

public class AssetTrayTabsLoader extends AsyncTaskLoader<ArrayList<GroupingAsset>> {
    private final int mGroupingId;

    public AssetTrayTabsLoader(@NonNull Context context, int groupingId) {
        super(context);
        mGroupingId = groupingId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<GroupingAsset> loadInBackground() {
        Context context = getContext();
        ArrayList<GroupingAsset> groupingAssets = AssetHelper.loadAssetTrayTabs(context, mGroupingId);
        // Each tab's id serves as a grouping id for its topics, which costs one extra query per
        // tab.
        for (GroupingAsset tab : groupingAssets) {
            tab.setAssets(AssetHelper.loadTopicsForGroupingId(context, tab.getId()));
        }
        return groupingAssets;
    }
}
