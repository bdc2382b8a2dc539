/*
 * Builds the review data for one user quiz in the background: the quiz's flashcards plus a single
 * CategoryInfo. That CategoryInfo's correct, incorrect, red, yellow, green, unanswered, time and
 * longest-streak values are summed from those flashcards and from the quiz's category state. The
 * result is cached in mLoaderData, and onStartLoading loads only while that cache is empty. The
 * totals in the CategoryInfoHolder are copies of that one category's counts.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

/**
 * Loads a custom (user) quiz's flashcards with their states and the quiz's stats for its review.
 */
public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {

    /**
     * Result handed to the loader's callbacks: the stats holder, and the quiz flashcards in the
     * order the quiz load returns them.
     */
    public static class LoaderData {
        public CategoryInfoHolder categoryInfoHolder;
        public ArrayList<FlashcardAsset> flashcardAssets;
    }

    // Loader arguments.
    private final NavigationItemAsset mNavigationItemAsset;

    // Cached data.
    private LoaderData mLoaderData;

    public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // If we have no cached data, load it now.
        if (mLoaderData == null) {
            // Once a result is cached, a restart delivers it without another database pass.
            forceLoad();
        }
    }

    @Nullable
    @Override
    public LoaderData loadInBackground() {
        Debug.v();

        Context context = getContext();

        // The navigation item's id is the user quiz id.
        UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, mNavigationItemAsset.getId(), true);
        // A missing quiz yields null, which is not cached, so the next start tries again.
        if (userQuizAsset == null) {
            return null;
        }

        LoaderData loaderData = new LoaderData();
        loaderData.flashcardAssets = userQuizAsset.getFlashcardAssets();

        // The quiz is shown as a single category holding its flashcards.
        CategoryInfo categoryInfo = new CategoryInfo();
        categoryInfo.setId(userQuizAsset.getCategoryId());
        categoryInfo.setName(userQuizAsset.getQuizName());

        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        for (FlashcardAsset flashcardAsset : loaderData.flashcardAssets) {
            // Restore answer selection to match the state.
            if ("Cloze / Dropdown".equals(flashcardAsset.getQuestionType()) || "Highlight".equals(flashcardAsset.getQuestionType())) {
                flashcardAsset.setAnswers(AssetHelper.loadAnswers(context.getContentResolver(), String.valueOf(flashcardAsset.getId())));
                Utils.restoreAnswerSelectionFromState(flashcardAsset);
            }

            // A null value means the card was never judged, so it counts as neither correct nor
            // incorrect.
            Boolean correct = flashcardAsset.getCorrect();
            if (correct != null) {
                if (correct) {
                    ++categoryInfo.correct;
                } else {
                    ++categoryInfo.incorrect;
                }
            }

            // Status ids are compared with the red, yellow and green ids held by FlashcardStatus;
            // any other id adds to no colour.
            int statusId = flashcardAsset.getFlashcardStatusId();
            if (statusId == flashcardStatus.red) {
                ++categoryInfo.red;
            } else if (statusId == flashcardStatus.yellow) {
                ++categoryInfo.yellow;
            } else if (statusId == flashcardStatus.green) {
                ++categoryInfo.green;
            }

            // Each card's seconds are added to the quiz's total time.
            categoryInfo.time += flashcardAsset.getTimeInSeconds();
        }
        // Cards without a red, yellow or green status count as unanswered. For example, 10 cards
        // with 3 red, 2 yellow and 1 green leave 10 - 3 - 2 - 1 = 4 unanswered.
        categoryInfo.unansweredTotal = loaderData.flashcardAssets.size() - categoryInfo.red - categoryInfo.yellow - categoryInfo.green;

        // The streak comes from the quiz's category state, looked up by its category id; without a
        // state it keeps CategoryInfo's default.
        CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), userQuizAsset.getCategoryId());
        if (categoryState != null) {
            categoryInfo.longestStreak = categoryState.getLongestStreak();
        }

        CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        categoryInfoHolder.categoryInfoList.add(categoryInfo);
        // With a single category, the holder's overall totals equal that category's counts.
        categoryInfoHolder.allCorrectTotal = categoryInfo.correct;
        categoryInfoHolder.allIncorrectTotal = categoryInfo.incorrect;
        categoryInfoHolder.allRedTotal = categoryInfo.red;
        categoryInfoHolder.allYellowTotal = categoryInfo.yellow;
        categoryInfoHolder.allGreenTotal = categoryInfo.green;
        categoryInfoHolder.allUnansweredTotal = categoryInfo.unansweredTotal;
        categoryInfoHolder.allTime = categoryInfo.time;
        categoryInfoHolder.allLongestStreak = categoryInfo.longestStreak;
        loaderData.categoryInfoHolder = categoryInfoHolder;

        return mLoaderData = loaderData;
    }
}
