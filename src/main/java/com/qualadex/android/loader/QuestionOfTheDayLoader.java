/*
 * Loads the question of the day as a FlashcardAsset on a background thread. Nothing is cached, so
 * every start reloads, and the result is whatever AssetHelper.loadQuestionOfTheDay returns,
 * possibly null.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Returns a {@link FlashcardAsset}.
 */
public class QuestionOfTheDayLoader extends AsyncTaskLoader<FlashcardAsset> {

    public QuestionOfTheDayLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Because no result is kept, each start forces a fresh load.
        forceLoad();
    }

    @Nullable
    @Override
    public FlashcardAsset loadInBackground() {

        // Get needed data.
        Context context = getContext();

        // Load the data.
        FlashcardAsset flashcardAsset = AssetHelper.loadQuestionOfTheDay(context);

        // Return the data.
        return flashcardAsset;
    }
}
