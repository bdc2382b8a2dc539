package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;

import java.util.HashMap;

/**
 * Returns the user's questions answered counts by date.
 */
public class UserMetricsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {

    // Cached data.
    private HashMap<String, Integer> mQuestionsAnsweredCounts;

    public UserMetricsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // If we have no cached data, load it now.
        if (mQuestionsAnsweredCounts == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HashMap<String, Integer> loadInBackground() {
        return mQuestionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(getContext().getContentResolver(), null);
    }
}
