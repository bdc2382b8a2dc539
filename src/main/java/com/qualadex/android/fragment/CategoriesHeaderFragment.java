/*
 * Builds a categories screen that uses a header-style adapter, and on each resume starts one of
 * two guided tours depending on whether the navigation item's extras flag an onboarding flow. The
 * factory works out whether the parent category row should show. It hands that flag, the filter
 * state and the title to the parent's setupInstance. The parent's fields (context, fragment
 * manager, navigation item, filter state, flag) are then read back when the adapter is created.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.adapter.CategoriesHeaderAdapter;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class CategoriesHeaderFragment extends CategoriesFragment {

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Uses the item's own name as the title and passes no filter state. Because showExpanded
        // is true, displayParentCategory always comes out false on this path.
        return newInstance(navigationItemAsset, null, navigationItemAsset.getName(), true);
    }

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable FilterState filterState, @NonNull String title, boolean showExpanded) {
        Debug.v();
        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();
        // An item counts as a question bank only when its destination is none of quiz, user quiz
        // or scenario.
        boolean isQuestionBank = !NavigationDestination.isQuiz(navigationItemAsset.getNavigationDestination()) && !NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination()) && !NavigationDestination.isScenario(navigationItemAsset.getNavigationDestination());
        // The parent category row shows only for a question bank with a non-zero category id that
        // is not expanded. For example, a question bank with id 12 and showExpanded false yields
        // true. Id 0, which is also what Bundle.getInt returns when the key is absent, yields
        // false.
        boolean displayParentCategory = isQuestionBank && navigationItemAsset.getExtraBundle().getInt("extra_categories_category_id") != 0 && !showExpanded;
        // Call parent class to setup instance.
        CategoriesFragment.setupInstance(navigationItemAsset, fragment, filterState, title, displayParentCategory);
        // Return fragment.
        return fragment;
    }

    @Override
    protected CategoriesItemAdapter setupAdapter() {
        // Every argument here is a parent field filled through setupInstance, so this relies on
        // the factory having been used to build the fragment.
        return new CategoriesHeaderAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState, mDisplayParentCategory);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Start new flow of tours.
        final Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        final boolean onboardingFlow = extraBundle.getBoolean("key_onboarding_flow");
        // In the onboarding flow, step 3 of the category onboarding tour is requested, anchored to
        // the "don't know" filter tag. Step 4 and the checklist completion are chained inside the
        // callback handed to TourHelper.
        if (onboardingFlow) {
            TourHelper.checkForTour(mContext, () -> {
                Debug.v();
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mContext.getString(R.string.tour_category_onboarding_4_action));
                // Step 4's action points to the home destination and is labelled with the
                // onboarding action string.
                navigationItemAsset.setNavigationDestination("home");
                // Category onboarding tour - step 4.
                TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_4_title), mContext.getString(R.string.tour_category_onboarding_4_text), navigationItemAsset, null, true, 4);
                // Mark the tooltips tour checklist item as completed.
                ChecklistHelper.completedChecklistAction(mContext, "Complete Tooltips Tour");
            }, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_3_title), mContext.getString(R.string.tour_category_onboarding_3_text), null, "tag_category_filters_dont_know", true, 3);
        } else {
            // Question bank tour.
            TourHelper.checkForTour(mContext, "question_bank", mContext.getString(R.string.tour_question_bank_1_title), mContext.getString(R.string.tour_question_bank_1_text), null, "tag_category_filters_dont_know", true, 1);
        }
    }
}
