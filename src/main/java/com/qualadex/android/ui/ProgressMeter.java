package com.qualadex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Progress card with an optional header, a segmented bar whose piece weights are percentages, and
 * a credit ring with a halfway animation.
 */
public class ProgressMeter extends FrameLayout {

    private LinearLayout mProgressBar;
    private TextView     mProgressNumber;
    private TextView     mProgressTitle;
    private TextView     mCreditNumberView;
    private View         mCreditHalfwayBgView;
    private View         mCreditHalfwayTextView;
    private View         mCreditHolderView;
    private View         mProgressBarHolder;
    private ProgressRing mCreditRingView;

    private AnimatorSet mAnimatorRootSet = new AnimatorSet();

    public ProgressMeter(Context context) {
        super(context);
        initialize(context, null);
    }

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated unattached so its header and margins can be adjusted before it is
        // added at the end of this method.
        View v = inflater.inflate(R.layout.progress_meter, this, false);

        boolean showHeader = false;

        // Set the inner views
        mProgressTitle = v.findViewById(R.id.progress_title);
        mProgressNumber = v.findViewById(R.id.progress_number);
        mProgressBarHolder = v.findViewById(R.id.progress_bar_holder);
        mProgressBar = v.findViewById(R.id.progress_bar);
        mCreditHolderView = v.findViewById(R.id.credit_holder);
        mCreditRingView = v.findViewById(R.id.credit_ring);
        mCreditNumberView = v.findViewById(R.id.credit_number);
        mCreditHalfwayBgView = v.findViewById(R.id.credit_halfway_bg);
        mCreditHalfwayTextView = v.findViewById(R.id.credit_halfway_text);

        // Set defaults
        setColors(context,
                R.color.accent_two,
                R.color.accent_three,
                R.color.accent_four);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressMeter);

            // Index 0 is the first attribute of the ProgressMeter styleable. Reordering that
            // attribute list changes what is read here.
            showHeader = a.getBoolean(0, false);

            a.recycle();
        }

        // Show the primary set or the details with the labels
        if (!showHeader) {
            // Hide the header and pull the bar up to the top
            mProgressTitle.setVisibility(GONE);
            mProgressNumber.setVisibility(GONE);
            v.setElevation(0);
            ConstraintLayout.LayoutParams progressParams = (ConstraintLayout.LayoutParams) mProgressBarHolder.getLayoutParams();
            // The right margin is kept and the others are zeroed, so the bar sits at the top once
            // the header is gone.
            progressParams.setMargins(0, 0, progressParams.rightMargin, 0);
        }

        // Add the progress meter
        addView(v);
    }

    /**
     * Clears all coloring for the bar chart
     */
    public void clearProgressBar() {
        // The pieces are kept but collapsed to weight 0, so the next updateProgressBar grows them
        // from empty.
        for (int i = 0, numPieces = mProgressBar.getChildCount(); i < numPieces; i++) {
            View pieceView = mProgressBar.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pieceView.getLayoutParams();
            params.weight = 0;
            pieceView.requestLayout();
        }
    }

    /**
     * This will show the Your Prep Halfway Done Items
     */
    public void playHalfway() {
        Debug.v();

        // We want this to be run by itself so we want to cancel any current set before we start
        mAnimatorRootSet.cancel();

        Resources resources = getResources();
        int sizeHalfway = resources.getDimensionPixelSize(R.dimen.credit_halfway_size);
        int sizeCenter = resources.getDimensionPixelSize(R.dimen.credit_progress_size);
        long animationDuration = 400;

        // Hide the items that we want to show once again
        mCreditHalfwayBgView.setAlpha(0);
        // The circle is reset to the center size and made transparent, so every play starts from
        // the same state.
        mCreditHalfwayBgView.getLayoutParams().width = sizeCenter;
        mCreditHalfwayBgView.requestLayout();
        mCreditHalfwayTextView.setAlpha(0);

        ArrayList<Animator> rootAnimators = new ArrayList<>();

        // Both the grow and the shrink animators share this listener. It writes the animated pixel
        // width straight into the layout params.
        ValueAnimator.AnimatorUpdateListener updateLayoutParam = (final ValueAnimator valueAnimator) ->
        {
            // Update the layout param for the halfway circle
            mCreditHalfwayBgView.getLayoutParams().width = (Integer) valueAnimator.getAnimatedValue();
            mCreditHalfwayBgView.requestLayout();
        };

        // In views
        AnimatorSet inSet = new AnimatorSet();
        ArrayList<Animator> inAnimators = new ArrayList<>();
        {
            AnimatorSet set1 = new AnimatorSet();
            set1.setDuration(animationDuration);
            // With 400 ms, the background and the text fade in after 1500 ms, and the circle grows
            // after 1650 ms. The in phase ends at 2050 ms.
            set1.setStartDelay((long) (animationDuration * 3.75));
            set1.play(ObjectAnimator.ofFloat(mCreditHalfwayBgView, "alpha", 0, 1));

            AnimatorSet set2 = new AnimatorSet();
            set2.setDuration(animationDuration);
            set2.setStartDelay((long) (animationDuration * 4.125));
            set2.setInterpolator(new DecelerateInterpolator());
            ValueAnimator updater = ValueAnimator.ofInt(sizeCenter, sizeHalfway);
            updater.addUpdateListener(updateLayoutParam);
            set2.play(updater);

            AnimatorSet set3 = new AnimatorSet();
            set3.setDuration(animationDuration);
            set3.setStartDelay((long) (animationDuration * 3.75));
            set3.play(ObjectAnimator.ofFloat(mCreditHalfwayTextView, "alpha", 0, 1));

            inAnimators.add(set1);
            inAnimators.add(set2);
            inAnimators.add(set3);
            inSet.playTogether(inAnimators);

            rootAnimators.add(inSet);
        }

        // Out views
        AnimatorSet outSet = new AnimatorSet();
        ArrayList<Animator> outAnimators = new ArrayList<>();
        {
            AnimatorSet set1 = new AnimatorSet();
            set1.setDuration(animationDuration);
            // These delays count from the end of the in phase. Text fade and shrink start at +2000
            // ms and the background fade at +2150 ms, about 4600 ms in total.
            set1.setStartDelay((long) (animationDuration * 5));
            set1.play(ObjectAnimator.ofFloat(mCreditHalfwayTextView, "alpha", 1, 0));

            AnimatorSet set2 = new AnimatorSet();
            set2.setDuration(animationDuration);
            set2.setStartDelay((long) (animationDuration * 5));
            set2.setInterpolator(new DecelerateInterpolator());
            ValueAnimator updater = ValueAnimator.ofInt(sizeHalfway, sizeCenter);
            updater.addUpdateListener(updateLayoutParam);
            set2.play(updater);

            AnimatorSet set3 = new AnimatorSet();
            set3.setDuration(animationDuration);
            set3.setStartDelay((long) (animationDuration * 5.375));
            set3.play(ObjectAnimator.ofFloat(mCreditHalfwayBgView, "alpha", 1, 0));

            outAnimators.add(set1);
            outAnimators.add(set2);
            outAnimators.add(set3);
            outSet.playTogether(outAnimators);

            rootAnimators.add(outSet);
        }

        mAnimatorRootSet.playSequentially(rootAnimators);
        mAnimatorRootSet.start();
    }

    /**
     * Provides the ability to set color from one place
     *
     * @param context        Context that will be used for setting color
     * @param colorResources All other color
     */
    public void setColors(@NonNull Context context, @NonNull @ColorRes int... colorResources) {
        Debug.v("colorValues: %s", Arrays.toString(colorResources));

        // Removing all views drops the old pieces and their weights. Each color becomes a new
        // child at the same index as in colorResources.
        mProgressBar.removeAllViews();

        for (int colorRes : colorResources) {
            View view = new View(context);
            // The width is 0 and the weight is 0, so a piece takes no space until
            // updateProgressBar gives it a weight.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    0);

            view.setLayoutParams(params);
            view.setBackgroundResource(colorRes);
            mProgressBar.addView(view);
        }

        Debug.v(getChildCount());
    }

    /**
     * To be called from external classes to update the status of the progress for the user
     *
     * @param progress    float that represents the current progress of the center circle
     * @param description String to make the progress easier to understand
     */
    public void setCreditProgress(float progress, String description) {
        Debug.v();
        //Pass the user progress
        mCreditRingView.setProgress(progress, false);
        //Add description to progress
        mCreditNumberView.setText(description);
    }

    /**
     * Allows the current circle that represents the credits score to show or hide
     *
     * @param visibilityIndicator true will show the view else hide it
     */
    public void setCreditProgressVisibility(boolean visibilityIndicator) {
        Debug.v();
        mCreditHolderView.setVisibility(visibilityIndicator ? VISIBLE : GONE);
    }

    /**
     * Tells the user view to hide or display the progress number and bar
     *
     * @param showIndicatorState true will show the views else hide them
     */
    public void setProgressVisibility(boolean showIndicatorState) {
        mProgressNumber.setVisibility(showIndicatorState ? VISIBLE : GONE);
        mProgressBarHolder.setVisibility(showIndicatorState ? VISIBLE : GONE);
    }

    /**
     * Allows the progress bar to be updated from outside methods with proper values
     *
     * @param animate       This tells the views to visually update or to do it instantaneously
     * @param progressCount Count of the total progress counts for the calculating of the total and percentages
     * @param fillCounts    Values for filling in the view, these should be items like correct, incorrect or other responses
     */
    public void updateProgressBar(boolean animate, int progressCount, @NonNull int... fillCounts) {
        Debug.v("total: %d, counts: %s", progressCount, Arrays.toString(fillCounts));

        mProgressBar.setContentDescription(Arrays.toString(fillCounts));

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> addAnimators = new ArrayList<>();

        // fillCounts must not be longer than the number of pieces, because getChildAt returns null
        // past the end. Pieces without a count keep their weight.
        for (int i = 0, length = fillCounts.length; i < length; i++) {

            View pieceView = mProgressBar.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pieceView.getLayoutParams();
            float startWeight = params.weight;
            float endWeight = getProgressPercentage(fillCounts[i], progressCount);

            Debug.v("startWeight: %s", startWeight);

            // Unchanged weights are skipped, so the set can end up empty and then finishes
            // immediately.
            if (startWeight != endWeight) {
                if (animate) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(startWeight, endWeight);
                    valueAnimator.addUpdateListener((ValueAnimator animator) ->
                    {
                        // The animator's own value is ignored. Only its fraction is used, which
                        // the set's AccelerateDecelerate interpolator has already shaped.
                        float updatedWeight = animator.getAnimatedFraction();

                        Debug.v("updatedWeight: %s", updatedWeight);

                        // Interpolate from the start weight to the end weight by the animated fraction
                        params.weight = startWeight + (endWeight - startWeight) * updatedWeight;
                        pieceView.setLayoutParams(params);
                    });
                    addAnimators.add(valueAnimator);
                } else {
                    // Without animation the weight jumps, and requestLayout applies it on the next
                    // pass.
                    params.weight = endWeight;
                    pieceView.requestLayout();
                }
            }
        }

        animatorSet.playTogether(addAnimators);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(getResources().getInteger(R.integer.animation_duration));
        animatorSet.start();
    }

    /**
     * Updates the number progress for the title and other smaller details
     * Will set the string to the proper format of number of number
     *
     * @param progressNumber  this will be the first number
     * @param progressTotal this will be the second number
     */
    public void updateProgressNumber(int progressNumber, int progressTotal) {
        Debug.v("Setting progress number: %d of %d", progressNumber, progressTotal);

        // Formats as "progressNumber of progressTotal", for example 12 and 40 gives the two values
        // in that order.
        mProgressNumber.setText(getContext().getString(R.string.progress_number_x_x, progressNumber, progressTotal));
    }

    /**
     * Updates the title of the progress meter
     *
     * @param title desired string
     */
    public void updateTitle(@Nullable String title) {
        Debug.v("Set title: %s", title);

        mProgressTitle.setText(title);
    }

    /**
     * Returns a 0–100 weight. For example, 15 of 60 gives 25.0. A total of 0 gives 0 instead of
     * NaN or Infinity from float division.
     */
    private float getProgressPercentage(int partialAmount, int total) {
        return total == 0 ? 0 : ((float) partialAmount / total) * 100;
    }
}
