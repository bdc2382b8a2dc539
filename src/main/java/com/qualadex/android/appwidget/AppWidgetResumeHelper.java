/*
 * Builds the data and navigation for the home-screen "resume" widget. getResumeData loads the
 * stored resume category, builds a breadcrumb title from its parent chain, checks whether the
 * category is purchased, and counts its flashcards by status and by quiz answer. requestUpdate
 * broadcasts an update to every placed instance of AppWidgetResumeProvider, which then schedules
 * the rendering job. startFlashcardCategories takes a category's flashcards and either opens a
 * shuffled study session of the unanswered ones or shows a completion dialog.
 */
package com.qualadex.android.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AppWidgetResumeHelper {

    /**
     * Extra key for the analytics properties map that the update service attaches to the widget's
     * launch intent.
     */
    public static final String BUNDLE_EXTRAS_ANALYTICS_RESUME_APP_WIDGET_CLICK = "bundle_extras_analytics_resume_app_widget_click";

    /**
     * Never returns null: when no resume category is stored, categoryAsset stays null, the list
     * stays empty and every count stays zero. It reads through the content resolver, hence the
     * worker-thread annotation.
     */
    @NonNull
    @WorkerThread
    public static ResumeData getResumeData(@NonNull Context context) {
        ResumeData resumeData = new ResumeData();

        resumeData.categoryAsset = AssetHelper.loadCategoryResume(context);

        Debug.v("categoryAsset: %s", resumeData.categoryAsset);

        if (resumeData.categoryAsset != null) {
            CategoryAsset categoryAsset = resumeData.categoryAsset;

            // The header is separated by a greater-than sign.
            StringBuilder headerBuilder = new StringBuilder(categoryAsset.getName());

            // Prepending the names of parent categories to the header.
            while (categoryAsset.getParentCategoryId() != 0) {
                // Walks up one parent per pass until a category reports parent id 0, prepending
                // each name. For example, "Chapter 3" under "Book A" at the root gives "Book A >
                // Chapter 3". If a parent fails to load, the loop stops and the header keeps the
                // names gathered so far.
                categoryAsset = AssetHelper.loadCategory(context.getContentResolver(),
                        categoryAsset.getParentCategoryId(), false, false);
                if (categoryAsset != null) {
                    headerBuilder.insert(0, categoryAsset.getName() + " > ");
                } else {
                    break;
                }
            }

            resumeData.title = headerBuilder.toString();

            // Reads resumeData.categoryAsset rather than the loop variable, which now points at
            // the topmost ancestor or is null. The category is locked when its id is not among the
            // purchased category ids.
            resumeData.locked = !PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedCategoryIds.contains(resumeData.categoryAsset.getId());

            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
            // Replaces the empty list created by the ResumeData constructor.
            resumeData.flashcardAssets = AssetHelper.loadFlashcards(context, resumeData.categoryAsset.getId(), true);

            // Now we need to accumulate the following data from the list of ArrayList<FlashcardAsset>.
            for (FlashcardAsset flashcardAsset : resumeData.flashcardAssets) {
                FlashcardState flashcardState = flashcardAsset.getFlashcardState();
                if (flashcardState != null) {
                    final int flashcardStatusId = flashcardState.getFlashcardStatusId();
                    // Status ids are matched against FlashcardStatus. A state with any other id
                    // adds to none of green, yellow or red, but the card still adds to total.
                    if (flashcardStatus.green == flashcardStatusId) {
                        resumeData.green += 1;
                    } else if (flashcardStatus.yellow == flashcardStatusId) {
                        resumeData.yellow += 1;
                    } else if (flashcardStatus.red == flashcardStatusId) {
                        resumeData.red += 1;
                    }

                    // For quizzes and scenarios, we have an additional check to do on the correct field.
                    if (flashcardState.getCorrect() != null) {
                        // A non-null correct flag marks the card as answered. For example, 10
                        // cards with 4 correct, 2 incorrect and 4 unset give correct 4, incorrect
                        // 2, totalAnswered 6 and total 10.
                        if (flashcardState.getCorrect()) {
                            resumeData.correct += 1;
                        } else {
                            resumeData.incorrect += 1;
                        }

                        resumeData.totalAnswered += 1;
                    }
                }

                // Counted for every card, including cards that have no state.
                resumeData.total += 1;
            }
        }

        Debug.v("resumeData: %s", resumeData);

        return resumeData;
    }

    /**
     * Broadcasts only when at least one widget instance exists. Any exception is logged and
     * swallowed, so callers never see a failure from this method.
     */
    public static void requestUpdate(@NonNull Context context) {
        Debug.v();

        // Requests we have our AppWidget updated.
        try {
            // Fetching the provider for the AppWidget.
            Context appContext = context.getApplicationContext();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            ComponentName componentName = new ComponentName(appContext, AppWidgetResumeProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            Debug.v("appWidgetIds: %s", Arrays.toString(appWidgetIds));

            if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
                Intent intent = new Intent(appContext, AppWidgetResumeProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                appContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Debug.v(e);
        }
    }

    /**
     * A card counts as unanswered when it has no state or its correct flag is null, the same test
     * getResumeData uses for totalAnswered.
     */
    public static void startFlashcardCategories(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryAsset categoryAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v("navigationItemAsset: %s, categoryAsset: %s", navigationItemAsset, categoryAsset);

        // Find the flashcards that haven't been answered.
        ArrayList<FlashcardAsset> unansweredFlashcardAssets = new ArrayList<>();
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();

            if ((flashcardState == null) || (flashcardState.getCorrect() == null)) {
                unansweredFlashcardAssets.add(flashcardAsset);
            }
        }

        int unansweredFlashcardAssetCount = unansweredFlashcardAssets.size();

        // With every card answered there is nothing to study, so the user gets a completion dialog
        // instead of a session.
        if (unansweredFlashcardAssetCount == 0) {
            // Display a message to the user and return from here.
            CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity);
            builder.setIcon(R.drawable.icon_radio_correct);
            builder.setIconHeight(R.dimen.answer_graphic_size);
            builder.setTitle(activity.getString(R.string.you_ve_completed_the_x_category, categoryAsset.getName()));
            builder.setPositiveButton(R.string.continue_studying, (DialogInterface dialog, int which) -> {
                Debug.v();

                // Navigating back to the categories of the same type.
                NavigationItemAsset nextNavigationItem = new NavigationItemAsset();
                nextNavigationItem.setNavigationDestination(navigationItemAsset.getNavigationDestination());
                // The category type id becomes the resource id, so the user returns to the
                // category list of the same type.
                nextNavigationItem.setResourceId(categoryAsset.getCategoryTypeId());

                FragmentFactory.setFragment(activity, nextNavigationItem);
            });
            builder.create().show();
        } else {
            // Shuffling means each session presents the unanswered cards in a new order.
            Collections.shuffle(unansweredFlashcardAssets);

            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(activity);
            // The meter starts with the unanswered count as its total and zero progress in every
            // other count.
            ProgressMeterData progressData = new ProgressMeterData(activity, unansweredFlashcardAssets.size(), 0, 0, 0, false, flashcardStatus.unanswered);

            FragmentFactory.setFragment(activity, navigationItemAsset, unansweredFlashcardAssets, progressData);
        }
    }

    /**
     * Mutable holder filled by getResumeData. Its fields are public and are read directly by the
     * widget rendering job.
     */
    public static class ResumeData {

        public CategoryAsset categoryAsset;
        public String title;
        public ArrayList<FlashcardAsset> flashcardAssets;
        public boolean locked;

        // Flashcards.
        public int total;
        public int green;
        public int yellow;
        public int red;

        // Quizzes and Scenarios.
        public int totalAnswered;
        public int correct;
        public int incorrect;

        /**
         * The list starts empty, so callers can iterate it even when no category was found.
         */
        public ResumeData() {
            flashcardAssets = new ArrayList<>();
        }

        @NonNull
        @Override
        public String toString() {
            return "total: " + total + ", totalAnswered: " + totalAnswered + ", green: " + green + ", yellow: " + yellow + ", red: " + red + ", correct: " + correct + ", incorrect: " + incorrect;
        }
    }
}
