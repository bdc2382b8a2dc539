/*
 * Loads the flashcards for a navigation item in the background and restores saved answer
 * selections on cloze-dropdown and highlight cards. Quiz-grouping review destinations load by
 * grouping, and every other destination loads the item's flashcards directly. Both paths are keyed
 * by the item's resource id. The list is cached in mFlashcardAssets, so onStartLoading only forces
 * a load while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>>
{

    private final NavigationItemAsset mNavigationItemAsset;

    private ArrayList<FlashcardAsset> mFlashcardAssets;


    public FlashcardAssetsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
    {
        super(context);

        Debug.v("navigation item: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading()
    {
        if (mFlashcardAssets == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Override
    public ArrayList<FlashcardAsset> loadInBackground()
    {
        Debug.v();

        Context context = getContext();

        ArrayList<FlashcardAsset> flashcardAssets;

        if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            flashcardAssets = AssetHelper.loadQuizGroupingFlashcards(context, mNavigationItemAsset.getResourceId());
        } else {
            // Default.
            flashcardAssets = AssetHelper.loadFlashcards(context, mNavigationItemAsset.getResourceId(), true);
        }

        // Restore answer selection to match the state.
        for (FlashcardAsset assoc : flashcardAssets) {
            // Only these two question types get their answers loaded here. The answers are
            // attached to the card first, so the restore call that follows works on the freshly
            // loaded answers. The card id is turned into a String because loadAnswers takes its id
            // in that form.
            if ("Cloze / Dropdown".equals(assoc.getQuestionType()) || "Highlight".equals(assoc.getQuestionType())) {
                assoc.setAnswers(AssetHelper.loadAnswers(context.getContentResolver(), String.valueOf(assoc.getId())));
                Utils.restoreAnswerSelectionFromState(assoc);
            }
        }

        return mFlashcardAssets = flashcardAssets;
    }

}
