/*
 * Loads the scenario TopicAsset for a navigation item's resource id on a background thread and
 * keeps it cached. onStartLoading forces a load only while nothing is cached, so after a non-null
 * result later starts do not reload.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

/**
 * Returns a {@link TopicAsset}.
 */
public class ScenarioReviewLoader extends AsyncTaskLoader<TopicAsset> {

    // Loader arguments.
    private NavigationItemAsset mNavigationItemAsset;

    // Cached data.
    private TopicAsset mTopicAsset;

    public ScenarioReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        // Set variables.
        this.mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        // If we have no cached data, load it now.
        if (mTopicAsset == null) {
            forceLoad();
        }
    }

    @Override
    public TopicAsset loadInBackground() {
        // A null result leaves the cache empty, so the next start tries again.
        Debug.v();

        // Load the data.
        mTopicAsset = AssetHelper.loadTopicAssetScenario(
                getContext(),
                mNavigationItemAsset.getResourceId()
        );

        // Return the data.
        return mTopicAsset;
    }
}
