package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.CardState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts quizzes, scenarios, user quizzes and quiz groupings: a completed one opens its review, one in progress
 * resumes at its first unanswered question, otherwise it starts from the beginning.
 */
public class QuizUtils {

    /**
     * Nothing happens without an activity behind the context, or when the category has no
     * questions.
     */
    public static void checkForQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId) {
        Debug.v("destination: %s, categoryId: %d", navigationItemAsset.getNavigationDestination(), categoryId);
        Activity activity = Utils.getActivity(context);
        if (activity == null) {
            return;
        }

        String destination = navigationItemAsset.getNavigationDestination();
        ArrayList<FlashcardAsset> flashcards;
        if (NavigationDestination.isUserQuiz(destination)) {
            // A user quiz that cannot be loaded counts as one with no questions.
            UserQuizAsset userQuiz = AssetHelper.loadUserQuizWithFlashcards(context, categoryId, true);
            flashcards = userQuiz != null ? userQuiz.getFlashcardAssets() : new ArrayList<>();
        } else {
            flashcards = AssetHelper.loadFlashcards(context, categoryId, true);
            // Other destinations become "scenario" or "quiz"; a user quiz keeps its own
            // destination, which picks its review and the questions-style case below.
            destination = NavigationDestination.isScenario(destination) ? "scenario" : "quiz";
        }
        if (flashcards.isEmpty()) {
            Debug.v("No questions");
            return;
        }

        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), categoryId);
        // A category with no stored state counts as not started.
        int statusId = categoryState != null ? categoryState.getCategoryStatusId() : categoryStatus.notStarted;

        // A new item, so the caller's is left unchanged; it carries the name, the category id as
        // resource id, and a copy of the extras.
        NavigationItemAsset quizNavigationItem = new NavigationItemAsset();
        quizNavigationItem.setName(navigationItemAsset.getName());
        quizNavigationItem.setResourceId(categoryId);
        quizNavigationItem.getExtraBundle().putAll(navigationItemAsset.getExtraBundle());

        // A user quiz in questions style has no review: it starts over.
        if (statusId == categoryStatus.completed && !"internal_user_quiz_item_questions_style".equals(destination)) {
            String reviewDestination;
            if (NavigationDestination.isUserQuiz(destination)) {
                reviewDestination = "internal_custom_quiz_review";
            } else if (NavigationDestination.isScenario(destination)) {
                reviewDestination = "internal_scenario_review";
            } else {
                reviewDestination = "internal_quiz_review";
            }
            quizNavigationItem.setNavigationDestination(reviewDestination);
            FragmentFactory.setFragment(activity, quizNavigationItem);
            return;
        }

        quizNavigationItem.setNavigationDestination(destination);
        // Only a quiz in progress resumes; not started and any other status start at the first
        // question.
        startQuiz(activity, quizNavigationItem, flashcards, statusId == categoryStatus.inProgress);
    }

    public static void checkForGroupingQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull QuizGroupingAsset quizGroupingAsset) {
        Debug.v("grouping: %d", quizGroupingAsset.getId());
        Activity activity = Utils.getActivity(context);
        if (activity == null) {
            return;
        }

        // The list is refilled from storage, so questions left from an earlier start are dropped
        // first.
        quizGroupingAsset.getFlashcardAssets().clear();
        AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(context, quizGroupingAsset);
        ArrayList<FlashcardAsset> flashcards = quizGroupingAsset.getFlashcardAssets();
        if (flashcards.isEmpty()) {
            Debug.v("No questions");
            return;
        }

        switch (quizGroupingAsset.getState()) {
            // The review keeps the caller's resource id and extras, under a new destination.
            case CardState.State.COMPLETED: // Complete
                NavigationItemAsset reviewNavigationItem = new NavigationItemAsset();
                reviewNavigationItem.setName(navigationItemAsset.getName());
                reviewNavigationItem.setNavigationDestination("internal_quiz_grouping_review");
                reviewNavigationItem.setResourceId(navigationItemAsset.getResourceId());
                reviewNavigationItem.getExtraBundle().putAll(navigationItemAsset.getExtraBundle());
                FragmentFactory.setFragment(activity, reviewNavigationItem);
                break;
            case CardState.State.STARTED: // In progress
                // Unlike the category path, the caller's own navigation item is passed on
                // unchanged.
                startQuiz(activity, navigationItemAsset, flashcards, true);
                break;
            default:
                startQuiz(activity, navigationItemAsset, flashcards, false);
                break;
        }
    }

    private static void startQuiz(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset,
                                  @NonNull ArrayList<FlashcardAsset> flashcards, boolean resume) {
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(activity);
        // The meter starts with every question unanswered and the index at 0.
        ProgressMeterData progressData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, false, flashcardStatus.unanswered);
        if (resume) {
            int index = 0;
            // Stops at the first unanswered question but never moves past the last one, so the
            // index stays in range. Example: with 5 questions and the first 2 answered, the index
            // is 2 and statuses are set for 0 and 1; with all 5 answered, the index is 4.
            while (index < flashcards.size() - 1) {
                FlashcardAsset flashcard = flashcards.get(index);
                FlashcardState state = flashcard.getFlashcardState();
                // A flashcard's stored state is used when it has one, and the flashcard's own
                // fields otherwise.
                if (state != null ? state.getCorrect() == null : flashcard.getCorrect() == null) {
                    break;
                }
                progressData.setStatus(activity, index, state != null ? state.getFlashcardStatusId() : flashcard.getFlashcardStatusId());
                index++;
            }
            progressData.setIndex(index);
        }
        Debug.v("resume: %b, index: %d", resume, progressData.getIndex());
        FragmentFactory.setFragment(activity, navigationItemAsset, flashcards, progressData);
    }

    /**
     * The status line of a quiz: its number of questions, how far it is, or its score and time once completed.
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatusId, int answeredCount, int questionCount,
                                           int correctCount, long timeInSeconds) {
        // Example: 90 seconds is passed on as 90000 ms. Any status other than completed or in
        // progress shows only the question count.
        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        if (categoryStatusId == categoryStatus.completed) {
            String time = Utils.getAttachmentDurationString(TimeUnit.SECONDS.toMillis(timeInSeconds));
            return context.getString(R.string.quiz_status_completed, correctCount, questionCount, time);
        } else if (categoryStatusId == categoryStatus.inProgress) {
            return context.getString(R.string.quiz_status_in_progress, answeredCount, questionCount);
        }
        return context.getString(R.string.quiz_status_not_started, questionCount);
    }
}
