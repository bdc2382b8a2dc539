/*
 * Binds a quiz grouping to a category row showing its name, a status line built from its
 * flashcards' answers and time, and a lock when it is not purchased. bindAsset tallies answered
 * and correct flashcards and total time. It maps the grouping's card state onto a CategoryStatus
 * value and passes all of these to QuizUtils.getQuizStatusText. Taps open the grouping when
 * purchased and the upgrade screen otherwise. The progress meter is hidden once in the constructor
 * and never shown here.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;

public class QuizListItem extends BaseViewHolder {
    private final TextView mCategoryTitle;
    private final TextView mCategoryStatus;
    private final ImageView mLock;
    private final ProgressMeter mProgressBar;

    public QuizListItem(@NonNull Context context, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.category_row, parent, false));
    }

    private QuizListItem(@NonNull View itemView) {
        super(itemView);
        Debug.v();

        // Bind views.
        mCategoryTitle = itemView.findViewById(R.id.category);
        mCategoryStatus = itemView.findViewById(R.id.status);
        mLock = itemView.findViewById(R.id.btn_lock);
        mProgressBar = itemView.findViewById(R.id.bar);
        // Progress bar is not shown
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        Debug.v();

        QuizGroupingAsset quizGroupingAsset = ((QuizGroupingAsset) asset);
        ArrayList<FlashcardAsset> flashcards = quizGroupingAsset.getFlashcardAssets();
        // correctCount counts flashcards marked correct, size counts those with any answer, and
        // totalTimeSeconds sums time over every flashcard, answered or not.
        int correctCount = 0;
        long totalTimeSeconds = 0;
        int size = 0;

        // Loop through flashcards
        for (FlashcardAsset flashcard : flashcards) {
            Boolean isCorrect = flashcard.getCorrect();
            // A null result means unanswered, so that card adds its time but counts toward neither
            // tally; answers true, false, null with times 10, 20, 5 give correctCount 1, size 2,
            // totalTimeSeconds 35.
            if (isCorrect != null) {
                if (isCorrect) {
                    // Has been marked correct
                    ++correctCount;
                }
                ++size;
            }
            // Total time spent on all flashcards
            totalTimeSeconds += flashcard.getTimeInSeconds();
        }

        Debug.v("categoryNumber: %d", size);

        // Determine state of quiz
        int state = quizGroupingAsset.getState();
        Debug.v("state: %d", state);

        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        // Defaults to notStarted, so a state value outside the four cases below is shown as not
        // started.
        int categoryState = categoryStatus.notStarted;

        switch (state) {
            // UNSET and NOT_STARTED both display as not started.
            case CardState.State.UNSET:
                categoryState = categoryStatus.notStarted;
                break;
            case CardState.State.NOT_STARTED: // Incomplete
                categoryState = categoryStatus.notStarted;
                break;
            case CardState.State.STARTED: // In progress
                categoryState = categoryStatus.inProgress;
                break;
            case CardState.State.COMPLETED: // Complete
                categoryState = categoryStatus.completed;
                break;
        }

        // Create displayable state message
        String categoryName = quizGroupingAsset.getName();
        // Passes the answered count as size alongside the total flashcard count; an empty
        // flashcard list passes zero for both counts and for the time.
        String displayableState = QuizUtils.getQuizStatusText(context, categoryState, size, flashcards.size(), correctCount, totalTimeSeconds);

        // Accessibility
        itemView.setContentDescription(categoryName);

        // Populate data.
        mCategoryTitle.setText(categoryName);
        mCategoryTitle.setContentDescription(categoryName);
        mCategoryStatus.setText(displayableState);

        // Hide or show lock based on access to grouping.
        mLock.setVisibility(quizGroupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(view -> {
            if (quizGroupingAsset.isPurchased()) {
                // Proceed.
                Utils.openGrouping(context, quizGroupingAsset);
            } else {
                // Not purchased - show upgrade screen
                FragmentFactory.showUpgradeScreen(context, null, null);
            }
        });
    }
}
