/*
 * Builds a short recommended queue of navigation items for a dashboard widget from the active
 * user's local responses to one question. That question's flashcard is loaded, and each answer
 * whose text appears among the responses contributes its navigation item, in the flashcard's
 * answer order. At most three items are kept. The result goes through the same change check and
 * shared Data object as the parent WidgetLoader, but the parent's group-based loading is never
 * used.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetRecommendedQueueLoader extends WidgetLoader {

    /**
     * Upper bound on queued items; the scan stops as soon as this many are collected.
     */
    private static final int MAX_QUEUE_SIZE = 3;
    private final int mDashboardWidgetQuestionId;

    public WidgetRecommendedQueueLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int dashboardWidgetQuestionId,
                                        boolean includeNavItemCounts) {
        // The group id is passed as 0 because this subclass overrides onStartLoading to always
        // load and never uses a group.
        super(context, navigationItemAsset, 0, includeNavItemCounts);
        mDashboardWidgetQuestionId = dashboardWidgetQuestionId;
        mData = new Data();
    }

    /**
     * Always forces a load, overriding the parent check that would block loading with the zero
     * group id.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * AsyncTaskLoader's default onLoadInBackground just calls loadInBackground, so overriding it
     * here replaces the parent's group query with this response-based logic.
     */
    @Nullable
    @Override
    protected Data onLoadInBackground() {
        Context context = getContext();

        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        ArrayList<String> localResponses = QuestionnaireHelper.getQuestionnaireStateLocalResponses(context, UserHelper.getActiveUser(context), mDashboardWidgetQuestionId);
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mDashboardWidgetQuestionId, 0, false, false, false, false);
        if (flashcardAsset != null) {
            Debug.v("flashcard id: %d", flashcardAsset.getId());

            // Order follows the flashcard's answers, not the order of the responses, and a match
            // is an exact text match against the stored responses.
            for (AnswerAsset answer : flashcardAsset.getAnswers()) {
                if (localResponses.contains(answer.getText())) {
                    NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context, String.valueOf(answer.getNavigationItemId()));
                    Debug.v("navigation item: %s", navigationItemAsset);
                    if (navigationItemAsset != null) {
                        Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
                        navigationItemAssets.add(navigationItemAsset);
                        // Items that fail to load do not count toward the limit. If five answers
                        // match and the second one's item is missing, the first, third and fourth
                        // items are queued.
                        if (navigationItemAssets.size() == MAX_QUEUE_SIZE) {
                            break;
                        }
                    }
                }
            }
        }

        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
