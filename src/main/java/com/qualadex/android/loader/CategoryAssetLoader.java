/*
 * Loads one category asset off the main thread for a navigation item's screen. The constructor
 * fixes the id and the load options. onStartLoading starts a load only while nothing is cached,
 * and loadInBackground stores its result in mCategoryAsset so that later starts reuse it. For user
 * quiz destinations the id is treated as a user quiz id, and a minimal category is built from that
 * quiz.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

public class CategoryAssetLoader extends AsyncTaskLoader<CategoryAsset>
{

    private NavigationItemAsset mNavigationItemAsset;
    private int mCategoryId; // sometimes, this can be a user_quiz_id!
    private boolean mWithState;
    private boolean mWithDetails;

    private CategoryAsset mCategoryAsset;


    public CategoryAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId,
                               boolean withState, boolean withDetails)
    {
        super(context);

        Debug.v("categoryId: %s, withState: %b, withDetails: %b", categoryId, withState, withDetails);

        mNavigationItemAsset = navigationItemAsset;
        mCategoryId = categoryId;
        mWithState = withState;
        mWithDetails = withDetails;
    }

    @Override
    protected void onStartLoading()
    {
        // A null result leaves the cache empty, so the next start loads again.
        if (mCategoryAsset == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Override
    public CategoryAsset loadInBackground()
    {
        Debug.v();

        ContentResolver contentResolver = getContext().getContentResolver();

        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            // A user quiz has no category row: its own category id keeps the quiz's category state.
            UserQuizAsset userQuizAsset = AssetHelper.loadUserQuiz(contentResolver, mCategoryId);
            // If no quiz is found, the same id is passed on to loadCategory below with the state
            // and details options.
            if (userQuizAsset != null) {
                // Only the id and the name are filled, and mWithState and mWithDetails play no
                // part on this path. For example, quiz 7 with category id 30 gives a category with
                // id 30 that carries the quiz's name.
                CategoryAsset categoryAsset = new CategoryAsset();
                categoryAsset.setId(userQuizAsset.getCategoryId());
                categoryAsset.setName(userQuizAsset.getQuizName());
                return mCategoryAsset = categoryAsset;
            }
        }

        return mCategoryAsset = AssetHelper.loadCategory(contentResolver, mCategoryId, mWithState, mWithDetails);
    }

}
