/*
 * Collects, in the background, the configured start flashcards that have no stored state yet, so a
 * start widget can offer them. A load is only forced when the config has a non-empty
 * start_flashcards array, and loadInBackground depends on that. It returns null rather than an
 * empty list when there is nothing to show.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.WidgetStartConfig;

import java.util.ArrayList;

public class WidgetStartLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private final WidgetStartConfig mWidgetStartConfig;

    public WidgetStartLoader(@NonNull Context context, @Nullable WidgetStartConfig widgetStartConfig) {
        super(context);
        mWidgetStartConfig = widgetStartConfig;
    }

    /**
     * This check guards loadInBackground, which reads mWidgetStartConfig.start_flashcards without
     * a null check of its own.
     */
    @Override
    protected void onStartLoading() {
        if (mWidgetStartConfig != null &&
                mWidgetStartConfig.start_flashcards != null &&
                mWidgetStartConfig.start_flashcards.length != 0) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        Context context = getContext();
        int flashcardStateCount = AssetHelper.countAllFlashcardStates(context);
        // Checking flashcards one by one is skipped when the total state count already reaches the
        // number of start cards. With 3 start cards and 1 stored state, each card is checked and
        // the ones without state are loaded; with 3 or more states, nothing is loaded.
        if (flashcardStateCount < mWidgetStartConfig.start_flashcards.length) {
            for (WidgetStartConfig.Flashcard startFlashcard : mWidgetStartConfig.start_flashcards) {
                if (!AssetHelper.flashcardHasState(context, startFlashcard.flashcard_id, startFlashcard.category_id)) {
                    FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, null, startFlashcard.flashcard_id, startFlashcard.category_id, false, false);
                    if (flashcardAsset != null) {
                        flashcardAssets.add(flashcardAsset);
                    }
                }
            }
        }

        // An empty result is turned into null, so callers test for null, not emptiness.
        return flashcardAssets.isEmpty() ? null : flashcardAssets;
    }
}
