package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;

import java.util.HashMap;

/**
 * Returns a HashMap of counts of questions answered.
 */
public class QuestionAnweredCountsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {

    // Cached data.
    private HashMap<String, Integer> mQuestionAnsweredCounts;

    /**
     * The counts are loaded once. A later start with a cached map does not deliver it again.
     */
    public QuestionAnweredCountsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // If we have no cached data, load it now.
        if (mQuestionAnsweredCounts == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HashMap<String, Integer> loadInBackground() {

        // Get needed data.
        Context context = getContext();

        // Load counts.
        mQuestionAnsweredCounts =
                AssetHelper.loadQuestionsAnsweredCounts(context.getContentResolver(), null);

        // Return the data.
        return mQuestionAnsweredCounts;
    }
}
