/*
 * Fills and animates a performance summary: percent correct, answered counts, average time,
 * longest streak and, when present, unique questions answered. setUpPerformanceSection binds the
 * core TextViews and the ProgressRing from mView, so it must run after mView is set and before any
 * update. updatePerformanceSection derives totals and the streak from mCategoryInfoHolder and
 * mParentCategoryInfo, then passes them to startPerformanceSectionAnimations. That method computes
 * the percentage and runs every counter together, each counting up from zero. When no holder is
 * set, fixed zero values are shown instead of animating.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class BaseProgressFragment extends BaseFragment {
    // region MEMBER VARIABLES
    RecyclerView mRecyclerView;
    ProgressRing mProgressRing;
    TextView mPercentCorrect;
    TextView mAnsweredTotal;
    TextView mAnsweredCorrectly;
    TextView mTime;
    CategoryInfo mParentCategoryInfo;
    CategoryInfoHolder mCategoryInfoHolder;
    TextView mLongestStreak;
    TextView mUniqueQuestionsAnswered;
    TextView mQuestionsTotal;
    View mOverallPerformance;
    // endregion MEMBER VARIABLES

    // region METHODS
    private Animator answeredCorrectAnimator(final int answeredCorrectlyValue,
                                             final int answeredTotalValue) {
        final NumberFormat numberFormat = NumberFormat.getInstance();
        final String answeredCorrectFormat = getString(R.string.x_value);
        final String answeredTotalFormat = getString(R.string.of_x);

        // The total counts from 0 to its final value, while the correct count is the final correct
        // value times the animated fraction, so both finish together. With 30 correct of 40,
        // halfway shows 15 of 20.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, answeredTotalValue);

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int answeredCorrectCurrentValue = (int) (answeredCorrectlyValue * valueAnimator1.getAnimatedFraction());
            int answeredTotalCurrentValue = (int) valueAnimator1.getAnimatedValue();

            mAnsweredCorrectly.setText(String.format(answeredCorrectFormat, numberFormat.format(answeredCorrectCurrentValue)));
            mAnsweredTotal.setText(String.format(answeredTotalFormat, numberFormat.format(answeredTotalCurrentValue)));
        });

        return valueAnimator;
    }

    private Animator avgTimeAnimation(final int avgTimeValue) {
        final String timeFormat = getString(R.string.time_format);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, avgTimeValue);

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // The animated value is split into minutes and seconds by 60. For example, 135 gives 2
            // and 15.
            int minutes = (int) valueAnimator1.getAnimatedValue() / 60;
            int seconds = (int) valueAnimator1.getAnimatedValue() % 60;

            mTime.setText(String.format(timeFormat, minutes, seconds));
        });

        return valueAnimator;
    }

    private Animator uniqueQuestionsAnsweredAnimator(final int answeredValue,
                                                     final int questionsValue) {
        final NumberFormat numberFormat = NumberFormat.getInstance();
        final String answeredCorrectFormat = getString(R.string.x_value);
        final String answeredTotalFormat = getString(R.string.of_x);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, questionsValue);

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int questionsAnsweredCurrentValue = (int) (answeredValue * valueAnimator1.getAnimatedFraction());
            int questionsCurrentValue = (int) valueAnimator1.getAnimatedValue();

            mUniqueQuestionsAnswered.setText(String.format(answeredCorrectFormat, numberFormat.format(questionsAnsweredCurrentValue)));
            mQuestionsTotal.setText(String.format(answeredTotalFormat, numberFormat.format(questionsCurrentValue)));
        });

        return valueAnimator;
    }

    /**
     * mUniqueQuestionsAnswered, mQuestionsTotal, mRecyclerView and mOverallPerformance are not
     * bound here.
     */
    void setUpPerformanceSection() {
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mAnsweredTotal = mView.findViewById(R.id.answered_total);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    void startPerformanceSectionAnimations(final int allCorrectTotal, final int allCumulativeTotal,
                                           final int numberOfQuestions, final int avgTime, @Nullable Integer longestStreak) {
        int percentCorrect = 0;

        if (allCumulativeTotal != 0) {
            // Multiplies by 100 before rounding. For example, 30 of 40 gives 75, and 2 of 3 gives
            // 66.67, which rounds to 67. A cumulative total of zero skips the division and leaves
            // 0.
            float percent = 100F / allCumulativeTotal * allCorrectTotal;
            percentCorrect = Math.round(percent);
        }

        ArrayList<Animator> animatorArrayList = new ArrayList<>();

        animatorArrayList.add(valueAnimator(mPercentCorrect, R.string.value_percent, percentCorrect));

        if (mUniqueQuestionsAnswered != null) {
            // Unique answered is the sum of the red, yellow and green buckets. Without a holder it
            // falls back to the cumulative total.
            int uniqueAnswered = mCategoryInfoHolder != null
                    ? mCategoryInfoHolder.allRedTotal + mCategoryInfoHolder.allYellowTotal + mCategoryInfoHolder.allGreenTotal
                    : allCumulativeTotal;
            // The unique-questions counter is only added when its TextView is non-null.
            animatorArrayList.add(uniqueQuestionsAnsweredAnimator(uniqueAnswered, numberOfQuestions));
        }

        animatorArrayList.add(answeredCorrectAnimator(allCorrectTotal, allCumulativeTotal));
        animatorArrayList.add(avgTimeAnimation(avgTime));
        if (longestStreak != null) {
            animatorArrayList.add(valueAnimator(mLongestStreak, R.string.x_value, longestStreak));
        }

        // The ring is set straight to the final percentage; it is not part of the animated set.
        mProgressRing.setProgress(percentCorrect);

        AnimatorSet animatorSet = new AnimatorSet();
        // All counters start together. The set's duration and interpolator apply to each one, so
        // every number reaches its final value at the same moment.
        animatorSet.playTogether(animatorArrayList);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
        animatorSet.start();
    }

    void updatePerformanceSection() {
        if (mCategoryInfoHolder != null) {
            // The cumulative total counts every answer, correct or incorrect, including repeat
            // answers to the same question.
            int cumulativeTotal = mCategoryInfoHolder.allCorrectTotal + mCategoryInfoHolder.allIncorrectTotal;

            // The question count is the unanswered questions plus the three answered buckets.
            int numberOfQuestions = mCategoryInfoHolder.allUnansweredTotal +
                    mCategoryInfoHolder.allRedTotal +
                    mCategoryInfoHolder.allYellowTotal +
                    mCategoryInfoHolder.allGreenTotal;

            long avgTime = 0;
            if (cumulativeTotal != 0) {
                // This is integer division, so the remainder is dropped. For example, allTime 250
                // over 4 answers gives 62. When there are no answers, avgTime stays 0.
                avgTime = mCategoryInfoHolder.allTime / cumulativeTotal;
            }

            // The view counts as all categories when the extra bundle carries the category type
            // IDs or the resource ID is non-zero.
            boolean isAllCategories = mNavigationItemAsset.getExtraBundle().containsKey("extra_categories_category_type_ids") ||
                    mNavigationItemAsset.getResourceId() != 0;

            int longestStreak;
            // Streak source by priority: the parent category's streak, then the holder's overall
            // streak, then AssetHelper with a null argument.
            if (mParentCategoryInfo != null) {
                longestStreak = mParentCategoryInfo.longestStreak;
            } else if (isAllCategories) {
                longestStreak = (int) mCategoryInfoHolder.allLongestStreak;
            } else {
                longestStreak = AssetHelper.getLongestStreak(mContext, null);
            }

            // longestStreak is boxed to a non-null Integer here, so the streak counter is always
            // animated on this path.
            startPerformanceSectionAnimations(mCategoryInfoHolder.allCorrectTotal,
                    cumulativeTotal, numberOfQuestions, (int) avgTime, longestStreak);

        } else {
            // Without a holder the fields show fixed zeros with no animation. The ring and the
            // unique-questions views are left as they were.
            mPercentCorrect.setText(getString(R.string.value_percent, 0));
            mAnsweredCorrectly.setText(String.valueOf(0));
            mAnsweredTotal.setText(getString(R.string.of_x, "0"));
            mTime.setText(getString(R.string.time_format, 0, 0));
            mLongestStreak.setText(String.valueOf(0));
        }
    }

    /**
     * Animate numerical data in a text view
     *
     * @param textView textView control to format
     * @param stringId resource containing the format for the data
     * @param value    number to animate
     * @return ValueAnimator object
     */
    Animator valueAnimator(@NonNull TextView textView, @StringRes int stringId, int value) {
        // Obtain the appropriate string using given string ID. This string should
        // contain a format with integer parameter.
        final String formatString = getString(stringId);

        // Counts from 0 to value, and each frame formats the boxed Integer into the resource's
        // format string.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, value);

        valueAnimator.addUpdateListener(valueAnimator1 -> textView.setText(String.format(formatString,
                valueAnimator1.getAnimatedValue())));

        return valueAnimator;
    }

    /**
     * Clicks are ignored here; BaseFragment requires this listener method.
     */
    @Override
    public void onClick(View view) {
        // Empty
    }
    // endregion METHODS
}
