/*
 * Loads one flashcard from local storage in the background, and chooses how its category is
 * resolved from the navigation item's destination. The destination sets two flags that are passed
 * to AssetHelper.loadFlashcard. Cards are category-indifferent for user quizzes and discussion
 * flashcards, and have no category for learning module assets and quiz groupings. For a user quiz,
 * the stored category id is swapped for that quiz's real category id before the lookup. The loaded
 * card is cached, so later starts skip the reload unless the result was null.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

public class FlashcardAssetLoader extends AsyncTaskLoader<FlashcardAsset>
{

    private NavigationItemAsset mNavigationItemAsset;
    private int mFlashcardId;
    private int mCategoryId; // sometimes, this can be a user_quiz_id!
    private boolean mJoinState;
    private boolean mJoinAssetTray;

    private FlashcardAsset mFlashcardAsset;


    public FlashcardAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int flashcardId, int categoryId,
                                boolean joinState, boolean joinAssetTray)
    {
        super(context);

        Debug.v("flashcardId: %s, categoryId: %s, joinState: %b, joinAssetTray: %b", flashcardId, categoryId, joinState, joinAssetTray);

        mNavigationItemAsset = navigationItemAsset;
        mFlashcardId = flashcardId;
        mCategoryId = categoryId;
        mJoinState = joinState;
        mJoinAssetTray = joinAssetTray;
    }

    @Override
    protected void onStartLoading()
    {
        if (mFlashcardAsset == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Override
    public FlashcardAsset loadInBackground()
    {
        Debug.v();

        Context context = getContext();
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // This is a local copy so the user-quiz branch can replace it, while mCategoryId keeps the
        // value that was passed in for any later reload.
        int categoryId = mCategoryId;
        boolean isUserQuiz = NavigationDestination.isUserQuiz(navigationDestination);
        boolean isCategoryIndifferentFlashcard =
                isUserQuiz || "internal_discussion_flashcard".equals(navigationDestination);
        boolean isNoCategoryFlashcard =
                "internal_learning_module_asset".equals(navigationDestination) ||
                NavigationDestination.isQuizGrouping(navigationDestination);

        Debug.v("isUserQuiz: %b; isCategoryIndifferentFlashcard: %b; isNoCategoryFlashcard: %b",
                isUserQuiz, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);

        if (isUserQuiz) {
            // Given category id is actually a user quiz id.
            // Need to resolve to real category id.
            UserQuizAsset userQuizAsset = AssetHelper.loadUserQuiz(context.getContentResolver(), mCategoryId);
            // If no user quiz is found, the user quiz id itself is passed on as the category id.
            if (userQuizAsset != null) {
                categoryId = userQuizAsset.getCategoryId();
            }
        }

        // The result is assigned to mFlashcardAsset here. A null result leaves the loader looking
        // unloaded, so the next onStartLoading forces another attempt.
        return mFlashcardAsset = AssetHelper.loadFlashcard(context, mFlashcardId, categoryId, mJoinState, mJoinAssetTray,
                isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
    }

}
