/*
 * Turns the user's saved custom quizzes into navigation items for display. For each quiz it builds
 * an item whose destination depends on whether the parent navigation item is purchased. It then
 * runs two content provider queries against flashcard states, one counting correct answers and one
 * summing time, and stores a status text built from them in the item's extra bundle. No result is
 * cached, so every start reloads.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loader is responsible for loading up any custom quiz assets.
 */
public class CustomQuizLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {

    /**
     * Key under which each built item's extra bundle carries its quiz status text.
     */
    public static final String EXTRA_CUSTOM_QUIZ_STATUS_TEXT = "extra_custom_quiz_status_text";

    private final NavigationItemAsset mNavigationItemAsset;

    public CustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Counts flashcard state rows in the given category that are marked correct, returning 0 when
     * the query yields no cursor or no row.
     */
    private int getCorrectAnswerCount(int id) {
        int count = 0;

        ContentResolver contentResolver = getContext().getContentResolver();
        String[] columns = new String[] {
                "count(*)"
        };
        String selection = "category_id=? AND correct=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id),
                "1"
        };
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, columns, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Adds up time_in_seconds over all flashcard state rows in the category, returning 0 when the
     * query yields no cursor or no row.
     */
    private int getTotalTime(int id) {
        int totalTime = 0;

        ContentResolver contentResolver = getContext().getContentResolver();
        String[] columns = new String[] {
                "sum(time_in_seconds)"
        };
        String selection = "category_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, columns, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                totalTime = cursor.getInt(0);
            }
            cursor.close();
        }

        return totalTime;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();
        ArrayList<NavigationItemAsset> result = new ArrayList<>();
        // Purchase status comes from the parent item alone, so in one load either every quiz is
        // openable or every quiz is routed to the upgrade screen.
        boolean isPurchased = mNavigationItemAsset.isPurchased();

        ArrayList<UserQuizAsset> userQuizes = AssetHelper.loadUserQuizzesWithStates(context, true);
        for (UserQuizAsset userQuiz : userQuizes) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setId(userQuiz.getId());
            navigationItemAsset.setName(userQuiz.getQuizName());
            if (isPurchased) {
                navigationItemAsset.setPurchased(true);
                // Quizzes set to review after finishing open in the quiz style; others open in the
                // questions style.
                if (userQuiz.isReviewAfterFinish()) {
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_item_quiz_style");
                } else {
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_item_questions_style");
                }
                navigationItemAsset.setResourceId(userQuiz.getCategoryId());
            } else {
                // Unpurchased items get no resource id, only the upgrade destination.
                navigationItemAsset.setPurchased(false);
                navigationItemAsset.setNavigationDestination("upgrade");
            }

            // Both stats are queried by the quiz's category id, so each quiz costs two extra
            // queries. The status text is built even for unpurchased items.
            int correctAnswerCount = getCorrectAnswerCount(userQuiz.getCategoryId());
            int totalTime = getTotalTime(userQuiz.getCategoryId());
            String text = QuizUtils.getQuizStatusText(context, userQuiz.getCategoryStateStatusId(), userQuiz.getCategoryStateNumber(), userQuiz.getFlashcardIds().length, correctAnswerCount, totalTime);
            navigationItemAsset.getExtraBundle().putString(EXTRA_CUSTOM_QUIZ_STATUS_TEXT, text);
            result.add(navigationItemAsset);
        }

        return result;
    }

}
