package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Quiz review screen that adds a quiz title and category header above the shared review list.
 */
public class QuizReviewFragment extends ReviewFragment {

    private TextView mQuizCategory;
    private TextView mQuizTitle;

    /**
     * Follows parent ids until a parent id is 0 or a parent cannot be loaded, and returns the
     * topmost category found. For example, a chain 12 → 7 → 3 (parent 0) returns 3. Each level is
     * a content-resolver query on the calling thread.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset categoryAsset) {
        int parentCategoryId = categoryAsset.getParentCategoryId();
        if (parentCategoryId != 0) {
            CategoryAsset temp = AssetHelper.loadCategory(mContext.getContentResolver(), parentCategoryId, false, false);
            if (temp != null) {
                categoryAsset = getRootCategory(temp);
            }
        }
        return categoryAsset;
    }

    public static QuizReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        QuizReviewFragment quizReviewFragment = new QuizReviewFragment();
        quizReviewFragment.setArguments(bundle);
        return quizReviewFragment;
    }

    /**
     * Updates the Quiz Title and Category TextViews.
     */
    private void updateQuizTitle() {
        Debug.v();

        // An empty list leaves the title and category labels unchanged.
        if (mCategoryInfoHolder.categoryInfoList.size() != 0) {

            // Assume all data within CategoryInfo list comes from the same Quiz Category.
            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);

            if (mParentCategoryInfo != null) {

                // Check the root category with respect to the parent category.
                CategoryAsset rootCategory = getRootCategory(mParentCategoryInfo);

                // If the root category turns out to be the same as the parent category,
                // there is no need to display them separately.
                boolean unique = rootCategory.getName() != null && rootCategory.getName().equals(mParentCategoryInfo.getName());

                // The category label is hidden only when the root and parent names match. A null
                // root name keeps the label visible with that name.
                mQuizTitle.setText(mParentCategoryInfo.getName());
                if (unique) {
                    mQuizCategory.setVisibility(View.GONE);
                } else {
                    mQuizCategory.setText(rootCategory.getName());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set Title
        setToolbarTitle(getString(R.string.quiz_results));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup Quiz Title.
        // Note: Inflate on demand.
        ViewStub quizReviewStub = view.findViewById(R.id.quiz_review);
        // A ViewStub can be inflated only once. A fresh stub comes with each newly created view.
        View scoreSectionView = quizReviewStub.inflate();

        mQuizCategory = scoreSectionView.findViewById(R.id.lbl_quiz_category);
        mQuizTitle = scoreSectionView.findViewById(R.id.lbl_quiz_title);

        setUpPerformanceSection();

        /*
         * Force-disable layout elements that are not applicable in certain cases.
         */

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Grouping reviews start neither the category loader nor the custom review loader, so
        // updateQuizTitle never runs and this override stays in place.
        if ("internal_quiz_grouping_review".equals(navigationDestination)) {

            // Set quiz title override.
            mQuizTitle.setText(mNavigationItemAsset.getName());

            // Hide the longest streak section.
            mLongestStreak.setVisibility(View.GONE);
            view.findViewById(R.id.lbl_longest_streak)
                    .setVisibility(View.GONE);
        }
    }

    @Override
    public void updateView(int loaderId) {
        super.updateView(loaderId);
        Debug.v("loaderId: %d", loaderId);

        // The title and performance section refresh only on category or custom review loads.
        // Flashcard loads are handled by super.
        if (mAdapter != null && (loaderId == LOADER_CATEGORY || loaderId == LOADER_CUSTOM_QUIZ_REVIEW)) {
            updateQuizTitle();
            updatePerformanceSection();
        }
    }
}
