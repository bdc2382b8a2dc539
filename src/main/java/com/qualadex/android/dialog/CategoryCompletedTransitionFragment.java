/*
 * Plays a timed full-screen transition announcing a completed category, then tells the host
 * through the base class dismiss listener. newInstance stores the category name in the arguments,
 * and onCreate reads it and makes the dialog ignore input. onViewCreated binds the views and
 * starts one combined AnimatorSet of six timed child sets, sized against the window's visible
 * height. When that set ends or is cancelled, completed() notifies the host. A separate blue
 * fade-out starts at the same moment with its own delay and runs on past that notification.
 */
package com.qualadex.android.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;

/**
 * UI displays three transitions:
 *  1. White space fills the window
 *  2. Blue space fills window and remains while category completion message displays
 *  3. Both blue space and message fade away
 */
public class CategoryCompletedTransitionFragment extends BaseDialogFragment {

    /**
     * Argument key under which newInstance stores the category name for onCreate to read back.
     */
    private static final String ARGS_CATEGORY_NAME = "args_category_name";

    private View mBgWhiteView;
    private View mBgBlueView;
    private TextView mCategoryNameView;
    private View mCategoryImageView;
    private View mCategoryCompletedView;

    private String mCategoryName;

    /**
     * The name travels in the arguments bundle so onCreate can read it again whenever the fragment
     * is created.
     */
    public static CategoryCompletedTransitionFragment newInstance(@NonNull String categoryName) {
        Debug.v();
        final CategoryCompletedTransitionFragment categoryCompletedTransitionFragment = new CategoryCompletedTransitionFragment();

        final Bundle bundle = new Bundle();
        bundle.putString(ARGS_CATEGORY_NAME, categoryName);
        categoryCompletedTransitionFragment.setArguments(bundle);

        return categoryCompletedTransitionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final Bundle args = getArguments();
        if (args != null) {
            mCategoryName = args.getString(ARGS_CATEGORY_NAME);
        }

        // This runs after super.onCreate, so it replaces the frameless style and the getStyle
        // theme set by the base class; STYLE_NO_INPUT keeps the window from taking touches or
        // focus while the transition plays.
        setStyle(STYLE_NO_INPUT, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        return inflater.inflate(R.layout.fragment_category_completed_transition, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.v();

        mBgWhiteView = view.findViewById(R.id.bg_white);

        mBgBlueView = view.findViewById(R.id.bg_blue);

        mCategoryNameView = view.findViewById(R.id.category_name);
        // The name comes from the arguments and is null if no arguments were set.
        mCategoryNameView.setText(mCategoryName);

        mCategoryImageView = view.findViewById(R.id.category_image);
        // The animated drawable is set as the background so it can later be cast back to
        // AnimationDrawable and started once the image has faded in.
        mCategoryImageView.setBackgroundResource(R.drawable.ic_checkmark_animated);

        mCategoryCompletedView = view.findViewById(R.id.category_complete);

        // Build and start the transition animations.
        final Activity activity = getActivity();
        // With no attached activity there is no window to measure, so no animation runs and
        // completed() is never reached from here.
        if (activity != null) {
            final Rect displayRectangle = new Rect();
            final Window window = activity.getWindow();
            // The visible display frame leaves out system decorations such as the status bar, so
            // screenHeight is the height that the fills grow to.
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            final int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);

            final int screenHeight = displayRectangle.height();

            Debug.v("screenHeight: %d, toolbarHeight: %d", screenHeight, toolbarHeight);

            // Every child set starts together, and each child's start delay offsets it from the
            // parent's start, which gives a single timeline in milliseconds.
            final AnimatorSet animatorSet = new AnimatorSet();

            final ArrayList<Animator> animators = new ArrayList<>();

            final AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.setDuration(500);
            animatorSet1.setStartDelay(0);
            animatorSet1.setInterpolator(new DecelerateInterpolator());
            // The white view's height grows from 0 to screenHeight over 0–500 ms. With a 2000 px
            // frame, the decelerate curve gives 0.75 at 250 ms, so the height is already 1500 px.
            final ValueAnimator whiteFillAnimator = ValueAnimator.ofInt(0, screenHeight);
            whiteFillAnimator.addUpdateListener(animation -> {
                mBgWhiteView.getLayoutParams().height = (int) whiteFillAnimator.getAnimatedValue();
                mBgWhiteView.requestLayout();
            });
            animatorSet1.play(whiteFillAnimator);
            animators.add(animatorSet1);

            final AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.setDuration(350);
            animatorSet3.setStartDelay(350);
            // The name fades in from 350 to 700 ms, while the white fill is still finishing.
            final ObjectAnimator categoryNameFadeIn = ObjectAnimator.ofFloat(mCategoryNameView, "alpha", 0, 1);
            animatorSet3.play(categoryNameFadeIn);
            animators.add(animatorSet3);

            final AnimatorSet animatorSet5 = new AnimatorSet();
            animatorSet5.setDuration(350);
            animatorSet5.setStartDelay(500);
            animatorSet5.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator completedFadeIn = ObjectAnimator.ofFloat(mCategoryCompletedView, "alpha", 0, 1);
            // The top margin slides from the margin_32 dimension down to 0 while the view fades in
            // over 500–850 ms, so the text rises into place.
            final ValueAnimator categoryCompletedSlideUp = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.margin_32), 0);
            // The cast requires the view's parent to be a ConstraintLayout; any other parent would
            // throw ClassCastException on the first update.
            categoryCompletedSlideUp.addUpdateListener(animation -> {
                ((ConstraintLayout.LayoutParams)mCategoryCompletedView.getLayoutParams()).topMargin = (int) categoryCompletedSlideUp.getAnimatedValue();
                mCategoryCompletedView.requestLayout();
            });
            animatorSet5.playTogether(completedFadeIn, categoryCompletedSlideUp);
            animators.add(animatorSet5);

            final AnimatorSet animatorSet7 = new AnimatorSet();
            animatorSet7.setDuration(350);
            animatorSet7.setStartDelay(500);
            final ObjectAnimator categoryImageFadeIn = ObjectAnimator.ofFloat(mCategoryImageView, "alpha", 0, 1);
            categoryImageFadeIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    Debug.v();
                    final AnimationDrawable animationDrawable = (AnimationDrawable)mCategoryImageView.getBackground();
                    if (animationDrawable != null) {
                        animationDrawable.start();
                    }
                }
            });

            animatorSet7.play(categoryImageFadeIn);
            animators.add(animatorSet7);

            final AnimatorSet animatorSet9 = new AnimatorSet();
            animatorSet9.setDuration(150);
            // All three message views fade out over 2900–3050 ms, while the blue fill that began
            // at 2800 ms is covering the screen.
            animatorSet9.setStartDelay(2900);
            animatorSet9.playTogether(
                    ObjectAnimator.ofFloat(mCategoryCompletedView, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(mCategoryNameView, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(mCategoryImageView, "alpha", 1, 0));
            animators.add(animatorSet9);

            final AnimatorSet animatorSet11 = new AnimatorSet();
            animatorSet11.setDuration(600);
            animatorSet11.setStartDelay(2800);
            animatorSet11.setInterpolator(new DecelerateInterpolator());
            // The blue view's height grows from 0 to screenHeight over 2800–3400 ms, using the
            // same update pattern as the white fill.
            final ValueAnimator blueFillAnimator = ValueAnimator.ofInt(0, screenHeight);
            blueFillAnimator.addUpdateListener(animation -> {
                mBgBlueView.getLayoutParams().height = (int) blueFillAnimator.getAnimatedValue();
                mBgBlueView.requestLayout();
            });
            animatorSet11.play(blueFillAnimator);
            animators.add(animatorSet11);

            final AnimatorSet animatorSet13 = new AnimatorSet();
            animatorSet13.setDuration(600);
            animatorSet13.setStartDelay(3400);
            animatorSet13.setInterpolator(new DecelerateInterpolator());
            // From 3400 to 4000 ms the bottom margin rises to screenHeight minus toolbarHeight.
            // For example, 2000 and 168 px give 1832 px, which stops toolbarHeight short of the
            // full frame.
            final ValueAnimator blueShrinkAnimator = ValueAnimator.ofInt(0, screenHeight - toolbarHeight);
            blueShrinkAnimator.addUpdateListener(animation -> {
                ((ConstraintLayout.LayoutParams)mBgBlueView.getLayoutParams()).bottomMargin = (int) blueShrinkAnimator.getAnimatedValue();
                mBgBlueView.requestLayout();
            });
            animatorSet13.play(blueShrinkAnimator);
            animators.add(animatorSet13);

            // The parent ends when its last child ends, which is the 3400 + 600 ms margin
            // animation, so completion fires at about 4000 ms.
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Debug.v();
                    completed();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Debug.v();
                    completed();
                }
            });
            animatorSet.start();

            final AnimatorSet mAnimationSet15 = new AnimatorSet();
            mAnimationSet15.setDuration(400);
            // Fades out the blue background, started separately from the main set.
            mAnimationSet15.setStartDelay(4100);
            // Starts at 4100 ms, 100 ms after the main set ends, so the main set's end listener
            // does not wait for it.
            mAnimationSet15.play(ObjectAnimator.ofFloat(mBgBlueView, "alpha", 1, 0));
            mAnimationSet15.start();
        }
    }

    private void completed() {
        Debug.v();

        // This only passes the stored result to the listener (null unless dismissWithResult was
        // called); it does not dismiss the dialog itself.
        notifyHostOfDismissal();
    }
}
